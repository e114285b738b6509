/*
 * A no-argument provider that returns Community.demoFeed() for kind 0 and Community.demoMembers()
 * for any other kind.
 */
package com.vallezo.app.data.account;

// One class for several lambdas; kind picks which body runs.
public final class CommunityProvider implements U2.a_2 {
    public final int kind;
    public CommunityProvider(int kind) { this.kind = kind; }
    @Override
    public final Object invoke() {
        // Nothing is captured besides kind, so every call with a nonzero kind, even a negative
        // one, goes to demoMembers.
        switch (this.kind) {
            case 0:
                return Community.demoFeed();
            default:
                return Community.demoMembers();
        }
    }
}
