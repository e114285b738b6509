/*
 * STAND-IN, for tests and local tries on the Robolectric host only: not Google's sign-in service.
 * androidx.credentials (1.6) picks its provider on SDK 34+ from the platform's credential service
 * and, failing that, from a service of the app's package whose meta-data
 * androidx.credentials.CREDENTIAL_PROVIDER_KEY names a CredentialProvider class (the way the Play
 * services provider registers itself). install() switches the host's platform credential service
 * off and registers GoogleStandInProvider that way in Robolectric's package manager, so the app's
 * own CredentialManager call (AccountStore.signInWithGoogle) runs unchanged and receives a
 * GoogleIdTokenCredential. Nothing of this is in the app's manifest. Its ID token is an unsigned
 * JWT (alg "none", issuer GOOGLE_STAND_IN_ISSUER) for the chosen account with the request's nonce,
 * which the backend stand-in accepts.
 */
package stubs.google

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import stubs.backend.GOOGLE_STAND_IN_ISSUER

object GoogleSignInStandIn {
    /** A Google account on the stand-in "phone". */
    data class Account(val email: String, val name: String, val emailVerified: Boolean = true) {
        val sub get() = "stand-in-" + email.lowercase()
    }

    val DEFAULT = Account("robin.runner@example.test", "Robin Runner")

    /** The account the next sign-in answers with; null: the phone has no Google account. */
    @Volatile var account: Account? = DEFAULT
    /** When set, the next sign-ins fail with it instead (a user backing out, say). */
    @Volatile var failure: GetCredentialException? = null

    /** Makes androidx.credentials on this Robolectric host answer through [GoogleStandInProvider]. */
    fun install(context: Context) {
        account = DEFAULT
        failure = null
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = context.packageName
            name = "stubs.google.CredentialProviderMetadataHolder"
            applicationInfo = context.applicationInfo
            metaData = Bundle().apply {
                putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleStandInProvider::class.java.name)
            }
        })
    }

    /** An unsigned ID token for [account], audience [clientId], carrying [nonce]. */
    fun idToken(account: Account, clientId: String, nonce: String?): String {
        val now = System.currentTimeMillis() / 1000
        val claims = buildJsonObject {
            put("iss", GOOGLE_STAND_IN_ISSUER)
            put("aud", clientId)
            put("sub", account.sub)
            put("email", account.email)
            put("email_verified", account.emailVerified)
            put("name", account.name)
            if (nonce != null) put("nonce", nonce)
            put("iat", now)
            put("exp", now + 3600)
        }
        val b64 = Base64.getUrlEncoder().withoutPadding()
        return b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(claims.toString().toByteArray()) + "."
    }
}

/** The credential provider androidx.credentials finds through the meta-data install() adds. */
class GoogleStandInProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().firstOrNull()
        val failure = GoogleSignInStandIn.failure
        val account = GoogleSignInStandIn.account
        executor.execute {
            when {
                failure != null -> callback.onError(failure)
                option == null || account == null -> callback.onError(NoCredentialException("No Google account on this device"))
                else -> callback.onResult(
                    GetCredentialResponse(
                        GoogleIdTokenCredential.Builder()
                            .setId(account.email)
                            .setDisplayName(account.name)
                            .setIdToken(GoogleSignInStandIn.idToken(account, option.serverClientId, option.nonce))
                            .build()
                    )
                )
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("The sign-in stand-in stores no credentials")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}
