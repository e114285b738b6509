/*
 * Manages one Bluetooth LE link to the band: scanning, connecting, reconnecting, the setup
 * conversation after connecting, syncing and decoding incoming notifications. Control runs through
 * the GATT callbacks. A connect starts service discovery, discovery asks for a larger MTU and
 * enables notifications, and the notification write starts the writer and launches runSetup.
 * Received bytes are assembled into frames,
 * acknowledged, parsed into BandEvent values, applied to the HealthStore and emitted on events.
 * Every outgoing packet goes through writeQueue, and the single writer coroutine waits for
 * writeDone between writes. Multi-step conversations hold opLock so their packets never
 * interleave, and link teardown runs under connLock in dropLink, which schedules a reconnect while
 * wantConnected is set.
 */
package com.vallezo.app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import com.vallezo.app.data.HealthStore
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The band link: one GATT connection at a time. Commands go through a
 * serial write queue.
 */
class BandManager(
    private val context: Context,
    internal val store: HealthStore,
) {
    /**
     * True while the current attempt uses connectGatt's autoConnect mode. Together with
     * autoSinceMs it tells reconnectSaved when a waiting attempt should be replaced; connect sets
     * it and dropLink clears it.
     */
    @Volatile internal var autoPending = false
    /**
     * Wall-clock time of the last connect call, compared against 30 s in reconnectSaved.
     */
    @Volatile private var autoSinceMs = 0L
    /** Non-null: heart-rate interval used instead of the saved auto settings. */
    @Volatile var cardioAutoHrMin: Int? = null
        private set
    /**
     * Counts reconnect attempts since the last successful connection. It picks the delay of the
     * next retry after a disconnect, and once the fast retries are used up they use autoConnect.
     */
    @Volatile internal var directFails = 0
    /**
     * Current GATT handle; callbacks compare against it so events from an older, replaced handle
     * do not tear down the new link.
     */
    internal var gatt: BluetoothGatt? = null
    /**
     * Throttle state for requestGoMoreKey, read and written under synchronized(this) there.
     */
    internal var goMoreLastAttemptMs = 0L
    internal var goMoreLicensedDevice: String? = null
    internal var goMoreRequestInFlight = false
    /**
     * liveHeld and liveWanted are combined in liveOn; either one being true keeps live sport on.
     */
    @Volatile private var liveHeld = false
    @Volatile private var liveWanted = false
    internal var notifyChar: BluetoothGattCharacteristic? = null
    /**
     * Makes enableNotifications act at most once per connection; reset when a new connection comes
     * up.
     */
    @Volatile internal var notifyRequested = false
    /**
     * Set once discovery finds the band service, reset on each new connection.
     */
    @Volatile internal var servicesReady = false
    /**
     * Cancelled before a new setup is launched and on every disconnect, so at most one setup
     * conversation runs.
     */
    internal var setupJob: Job? = null
    /**
     * Set when sync is asked for while live sport is held; holdLive(false) consumes it and runs
     * the sync then.
     */
    @Volatile private var syncDeferred = false
    internal var syncJob: Job? = null
    /**
     * Whether the user wants a link. Bluetooth turning on and dropLink only reconnect while it is
     * true; disconnect and a refused bind clear it.
     */
    @Volatile internal var wantConnected = false
    internal var writeChar: BluetoothGattCharacteristic? = null
    /**
     * Consecutive refused write pieces, reset on any accepted piece; three drop the link.
     */
    @Volatile internal var writeFails = 0
    internal var writerJob: Job? = null

    private val tag = "OnyxBand"
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its siblings;
     * work runs on the IO dispatcher.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val btManager = context.getSystemService(BluetoothManager::class.java)
    /**
     * Read through a getter so every use sees the current adapter, or null when there is no
     * Bluetooth service.
     */
    private val adapter: BluetoothAdapter? get() = btManager?.adapter

    internal val _state = MutableStateFlow(BandUiState())
    val state: StateFlow<BandUiState> = _state.asStateFlow()

    /**
     * In-memory tail of the log for the UI, capped at 300 lines in log.
     */
    private val _log = MutableStateFlow<List<String>>(emptyList())
    val logLines: StateFlow<List<String>> = _log.asStateFlow()

    /** One-shot band events to surface in the UI (readings land in the store too). */
    private val _events = MutableSharedFlow<BandEvent>(extraBufferCapacity = 128)
    val events: SharedFlow<BandEvent> = _events

    internal val assembler = FrameAssembler()

    /** Packets waiting for the writer. */
    internal val writeQueue = Channel<ByteArray>(Channel.UNLIMITED)
    /** Serializes every multi-step band conversation. */
    internal val opLock = Mutex()
    /** Signaled by onCharacteristicWrite. */
    internal val writeDone = Channel<Unit>(Channel.CONFLATED)

    /**
     * Follows the adapter turning on and off for the whole life of this object.
     */
    private val btReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                // Turning Bluetooth back on restores the link only if the user still wants it.
                BluetoothAdapter.STATE_ON -> if (wantConnected) reconnectSaved()
                // Passes reconnect = false, so losing the adapter never schedules a reconnect attempt.
                BluetoothAdapter.STATE_OFF -> dropLink(ConnState.ERROR, "Bluetooth is off", false)
            }
        }
    }

    init {
        // Registered as not exported, so other apps cannot send this receiver broadcasts.
        ContextCompat.registerReceiver(
            context, BandManagerBtReceiver(this), IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    private val logFile = File(context.filesDir, "ble.log")
    private val stamp = java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.US)
    /**
     * Writes each line to logcat, to ble.log in app storage and to the in-memory list behind
     * logLines.
     */
    internal fun log(s: String) {
        Log.i(tag, s)
        // Rotate at ~4 MB so the file can never grow without bound.
        try {
            // Once the file passes 4,000,000 bytes it is renamed to ble.old.log, and the next
            // append starts a fresh ble.log.
            // GATT callbacks and coroutines log at once: the formatter and the file are shared.
            synchronized(logFile) {
                if (logFile.length() > 4_000_000) logFile.renameTo(File(logFile.parentFile, "ble.old.log"))
                logFile.appendText(stamp.format(java.util.Date()) + "  " + s + "\n")
            }
        } catch (_: Exception) {}
        _log.update { (it + s).takeLast(300) }
    }

    // ---- scan callback ------------------------------------------------------

    private val scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val name = result.device.name ?: result.scanRecord?.deviceName ?: return
            // update retries atomically, so concurrent scan results cannot add the same address
            // twice.
            _state.update { s ->
                if (s.devices.any { it.address == result.device.address }) s
                else s.copy(devices = s.devices + FoundDevice(name, result.device.address))
            }
        }
    }

    /** Fills found with band candidates and their signal strength. */
    private val bandScanCallback = BandScanCallback(this)

    /** Guards every connection-state mutation. */
    internal val connLock = Any()

    // ---- the GATT wiring ----------------------------------------------------

    private val gattCallback = object : BluetoothGattCallback() {

        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            // A fresh connection resets the failure counters and per-link flags before discovery
            // starts. discoverServices is launched on the scope, off the callback thread.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                directFails = 0; writeFails = 0; autoPending = false
                servicesReady = false; notifyRequested = false
                setConn(ConnState.SETTING_UP, "Setting up…")
                scope.launch { g.discoverServices() }
            } else if (g == gatt) {
                // A failed status counts toward directFails, which makes the following reconnect
                // use autoConnect.
                if (status != BluetoothGatt.GATT_SUCCESS) directFails++
                dropLink(ConnState.DISCONNECTED, "Disconnected", true)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            // A band without the expected service ends in ERROR, but the GATT link is left open.
            val svc = g.getService(OnyxProtocol.SERVICE) ?: run {
                setConn(ConnState.ERROR, "Band service not found")
                return
            }
            writeChar = svc.getCharacteristic(OnyxProtocol.WRITE)
            notifyChar = svc.getCharacteristic(OnyxProtocol.NOTIFY)
            // Order matters here. The writer must be running before setup queues packets, and
            // notifications must be enabled before setup waits for replies.
            servicesReady = true
            startWriter(g)
            enableNotifications(g)
            setupJob?.cancel()
            setupJob = scope.launch { runSetup() }
        }

        // Older platforms deliver through this deprecated overload; the three-argument one below
        // serves API 33 and later. Both pass only NOTIFY data to onPacket.
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            if (c.uuid == OnyxProtocol.NOTIFY) onPacket(c.value)
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            if (c.uuid == OnyxProtocol.NOTIFY) onPacket(value)
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            if (d.uuid == OnyxProtocol.CCCD) log("CCCD written status=$status")
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic?, status: Int) {
            // The writer is released on every outcome, so a failed write never stalls the queue.
            writeDone.trySend(Unit)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeFails = 0
                return
            }
            writeFails++
            log("write failed status=$status ($writeFails/5)")
            // For example, the sixth consecutive failure makes writeFails 6, which is above 5, and
            // the current link is dropped with a reconnect scheduled.
            if (writeFails > 5 && g == gatt) {
                dropLink(ConnState.ERROR, "Too many write failures", true)
            }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            log("mtu=$mtu status=$status")
        }
    }

    /**
     * Stored keys indexed by band device id, opened lazily on first key request.
     */
    internal val goMorePrefs by lazy {
        context.getSharedPreferences("gomore_keys", Context.MODE_PRIVATE)
    }

    private val liveOn: Boolean get() = liveWanted || liveHeld

    // ---- scanning -----------------------------------------------------------

    @SuppressLint("MissingPermission")
    fun startScan() {
        // Null when Bluetooth is off or absent.
        val scanner = adapter?.bluetoothLeScanner
        if (scanner == null) {
            setConn(ConnState.ERROR, "Bluetooth is off")
            return
        }
        // Clears the old list so each scan shows only devices seen during it.
        _state.update { it.copy(devices = emptyList(), found = emptyList()) }
        setConn(ConnState.SCANNING, "Looking for your band…")
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // Null filters means every advertising device is reported, and the callback then keeps
        // band candidates only.
        scanner.startScan(null, settings, bandScanCallback)
        scope.launch { runStartScan() }
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        // stopScan can throw while the adapter is turning off; that is ignored.
        try {
            adapter?.bluetoothLeScanner?.stopScan(bandScanCallback)
        } catch (_: Exception) {}
        if (_state.value.conn == ConnState.SCANNING) setConn(ConnState.IDLE)
    }

    // ---- connect ------------------------------------------------------------

    @SuppressLint("MissingPermission")
    fun connect(address: String, autoPending: Boolean = false) {
        // The address is saved before the adapter check, so a later Bluetooth-on broadcast can
        // still reconnect to it.
        stopScan()
        wantConnected = true
        store.updateSettings { it.copy(address = address) }
        if (adapter?.isEnabled != true) {
            setConn(ConnState.ERROR, "Bluetooth is off")
            return
        }
        val device = adapter?.getRemoteDevice(address) ?: return
        setConn(ConnState.CONNECTING, "Connecting…")
        log("connect $address" + if (autoPending) " (auto)" else "")
        // The previous handle is closed before a new one replaces it, so no two links exist at
        // once.
        gatt?.close()
        this.autoPending = autoPending
        autoSinceMs = System.currentTimeMillis()
        // autoPending becomes connectGatt's autoConnect flag: false tries once directly, while
        // true waits until the band is in range.
        gatt = device.connectGatt(context, autoPending, BandManagerGattCallback(this), BluetoothDevice.TRANSPORT_LE)
    }

    @SuppressLint("MissingPermission")
    fun disconnect(forget: Boolean = false) {
        // Clearing wantConnected and nulling gatt stops any late callback from the closed handle
        // from triggering dropLink or a reconnect.
        wantConnected = false
        setupJob?.cancel()
        // A running sync and the writer end with the link, as in dropLink.
        syncJob?.cancel(); writerJob?.cancel()
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        // forget also clears the saved address, so reconnectSaved has nothing to return to.
        if (forget) store.updateSettings { it.copy(address = null) }
        setConn(ConnState.DISCONNECTED, "Disconnected")
    }

    /** Reconnect to the saved band unless a link is already up. A pending
     *  auto-connect that has waited 30 s is replaced by a direct attempt. */
    fun reconnectSaved(recycle: Boolean = false) {
        // Runs under connLock so it cannot interleave with teardown in dropLink.
        synchronized(connLock) {
            val addr = store.settings.value.address ?: return
            val conn = _state.value.conn
            if (conn == ConnState.CONNECTED || conn == ConnState.SETTING_UP || conn == ConnState.SYNCING) return
            // A pending attempt is only replaced when it is autoConnect, the caller asked for
            // direct, and 30 s have passed. For example, an autoConnect started 31 s ago plus
            // recycle = false logs and reconnects directly.
            if (conn == ConnState.CONNECTING) {
                if (recycle || !autoPending ||
                    System.currentTimeMillis() - autoSinceMs < 30_000) return
                log("auto-reconnect waiting ${(System.currentTimeMillis() - autoSinceMs) / 1000}s, trying direct")
            }
            // recycle is passed as autoPending, so a recycle request reconnects in autoConnect
            // mode.
            connect(addr, recycle)
        }
    }

    @SuppressLint("MissingPermission")
    fun findBand() {
        if (_state.value.conn == ConnState.CONNECTED) send(OnyxProtocol.findBand(), "find band")
    }

    /** Write the auto-measurement settings live and remember them for setup. */
    fun setAutoMeasure(enabled: Boolean, intervalMin: Int) {
        // The settings are always saved. They go to the band now only when connected; otherwise
        // runSetup applies them on the next connection.
        store.updateSettings { it.copy(autoEnabled = enabled, autoIntervalMin = intervalMin) }
        if (_state.value.conn == ConnState.CONNECTED) scope.launch {
            // The update waits for opLock, so it never lands in the middle of setup or sync.
            runSetAutoMeasure()
        }
    }

    fun setCardioAutoHr(cardioAutoHrMin: Int?) {
        // Held in memory only; while set it replaces the saved heart-rate interval in
        // applyAutoSettingsLocked.
        this.cardioAutoHrMin = cardioAutoHrMin
        if (_state.value.conn == ConnState.CONNECTED) scope.launch {
            runSetCardioAutoHr()
        }
    }

    fun setSleepWindow(startMin: Int, endMin: Int) {
        store.updateSettings { it.copy(sleepStartMin = startMin, sleepEndMin = endMin) }
        if (_state.value.conn == ConnState.CONNECTED) scope.launch {
            opLock.withLock {
                // Packets in a conversation are spaced 80 ms apart, as they are throughout this
                // class.
                send(OnyxProtocol.sleepWindow(false, startMin, endMin), "sleep window off")
                delay(80)
                send(OnyxProtocol.scientificSleep(true), "scientific sleep")
                delay(80)
            }
        }
    }

    fun setUserProfile(male: Boolean, age: Int, heightCm: Int, weightKg: Int, stepGoal: Int) {
        store.updateSettings {
            it.copy(profileMale = male, profileAge = age, profileHeightCm = heightCm,
                profileWeightKg = weightKg, stepGoal = stepGoal)
        }
        if (_state.value.conn == ConnState.CONNECTED) scope.launch {
            runSetUserProfile()
        }
    }

    fun setLive(liveWanted: Boolean) {
        this.liveWanted = liveWanted
        // pushLive sends only if the link is up; otherwise runSetup and syncLocked apply liveOn
        // later.
        pushLive()
    }

    /** Keeps live sport on while held; a sync requested meanwhile runs on release. */
    fun holdLive(liveHeld: Boolean) {
        this.liveHeld = liveHeld
        pushLive()
        // Releasing the hold runs any sync that was put off while it was held.
        if (!liveHeld && syncDeferred) {
            syncDeferred = false
            sync()
        }
    }

    fun sportMode(type: Int, start: Boolean) {
        // Sent without opLock, so it can fall between the packets of a running conversation.
        if (_state.value.conn != ConnState.CONNECTED) return
        send(OnyxProtocol.sportMode(type, start), "sport " + (if (start) "start" else "end") + " " + type)
    }

    fun sync() {
        if (_state.value.conn != ConnState.CONNECTED) {
            // Without a link, a sync request only triggers a reconnect; runSetup syncs once the
            // link is back.
            reconnectSaved()
            return
        }
        if (liveHeld) {
            log("sync deferred: workout check running")
            syncDeferred = true
            return
        }
        // The sync queues behind opLock and is cancelled by dropLink through syncJob.
        syncJob = scope.launch { syncUnderLock() }
    }

    /** Run an interactive measurement on the band; the caller learns whether
     *  a result arrived. Without a link it is told false at once. */
    fun measureNow(m: OnyxProtocol.Measure, onDone: (Boolean) -> Unit = {}) {
        if (_state.value.conn != ConnState.CONNECTED) { onDone(false); return }
        // measuring names the measurement while it runs; true only if a matching event arrives
        // within 60 s, before the link drops. opLock stays held for the whole wait.
        scope.launch { runMeasurement(onDone, m) }
    }

    /**
     * Only the four listed measures can ever match. Any other measure waits out the full 60 s in
     * measureNow and reports false.
     */
    internal fun isResult(m: OnyxProtocol.Measure, event: BandEvent): Boolean = when (m) {
        OnyxProtocol.Measure.HEART_RATE -> event is BandEvent.HeartRate && event.readings.isNotEmpty()
        OnyxProtocol.Measure.STRESS -> event is BandEvent.Stress && event.readings.isNotEmpty()
        OnyxProtocol.Measure.BLOOD_PRESSURE -> event is BandEvent.BloodPressure && event.readings.isNotEmpty()
        OnyxProtocol.Measure.SPO2 -> event is BandEvent.Spo2 && event.readings.isNotEmpty()
        else -> false
    }

    // ---- commands -----------------------------------------------------------

    /** Low-level: write without the conversation mutex. */
    internal fun send(packet: ByteArray, label: String) {
        log(">> $label ${packet.hex()}")
        // Bypasses opLock; the channel is unlimited, so enqueueing never suspends.
        writeQueue.trySend(packet)
    }

    /** Sends [packet] and waits up to [timeoutMs] for the first matching reply. */
    private suspend inline fun <reified T : BandEvent> sendAwait(
        packet: ByteArray,
        label: String,
        timeoutMs: Long,
        crossinline match: (T) -> Boolean = { true },
    ): T? = coroutineScope {
        // UNDISPATCHED starts collecting events before send runs, so a reply that comes back at
        // once is not missed. A timeout makes the result null.
        val reply = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeoutOrNull(timeoutMs) { events.filterIsInstance<T>().first { match(it) } }
        }
        send(packet, label)
        reply.await()
    }

    private fun pushLive() {
        // Only sent while the link is up, including during a sync.
        if (_state.value.conn == ConnState.CONNECTED || _state.value.conn == ConnState.SYNCING) {
            send(OnyxProtocol.liveSport(liveOn), "live sport $liveOn")
        }
    }

    internal fun setConn(conn: ConnState, message: String = "") {
        // A measuring indicator survives only while the link is CONNECTED or SYNCING; any other
        // state clears it.
        _state.update { it.copy(conn = conn, message = message, measuring = if (linkUp(conn)) it.measuring else null) }
    }

    internal fun linkUp(conn: ConnState) = conn == ConnState.CONNECTED || conn == ConnState.SYNCING

    internal fun dropLink(dropTo: ConnState, why: String, reconnect: Boolean) {
        synchronized(connLock) {
            // Cancelling the writer, setup and sync jobs ends every conversation at once.
            // Resetting the assembler stops a half-received frame being joined to the next link's
            // bytes.
            writerJob?.cancel(); setupJob?.cancel(); syncJob?.cancel()
            assembler.reset()
            try { gatt?.disconnect(); gatt?.close() } catch (_: Exception) {}
            gatt = null
            autoPending = false
            writeFails = 0
            setConn(dropTo, why)
        }
        // The reconnect runs outside connLock, a second after the drop.
        if (reconnect && wantConnected) scope.launch { reconnectAfterDropLink() }
    }

    @SuppressLint("MissingPermission")
    internal fun enableNotifications(g: BluetoothGatt) {
        // The check and set happen together under a lock, so notifications are enabled once per
        // connection and only on the current handle.
        synchronized(this) {
            if (notifyRequested || g != gatt) return
            notifyRequested = true
        }
        val c = notifyChar ?: return
        g.setCharacteristicNotification(c, true)
        val descriptor = c.getDescriptor(OnyxProtocol.CCCD)
        scope.launch {
            // Without the CCCD the notification is enabled only locally, on the phone side.
            if (descriptor == null) return@launch
            enableNotificationsWithRetry(g, descriptor)
        }
    }

    internal fun onPacket(value: ByteArray) {
        // feed returns null until a whole frame has been collected.
        val frame = assembler.feed(value) ?: return
        // Frames whose first byte is -3 are dropped before the checksum check and get no ack.
        if (frame[0] == OnyxProtocol.HEADER_ACK) return
        if (!OnyxProtocol.checksumOk(frame)) {
            log("<< bad checksum ${frame.hex()}")
            return
        }
        // Every frame with a valid checksum is acknowledged with its bytes 4 and 6, masked to
        // 0..255. The ack is queued before parsing, ahead of any packet a caller sends in reply.
        writeQueue.trySend(OnyxProtocol.ack(frame[4].toInt() and 0xff, frame[6].toInt() and 0xff))
        val event = BandParser.parse(frame)
        log("<< ${frame.hex()}")
        if (event !is BandEvent.Unknown) log("   = $event")
        when (event) {
            is BandEvent.FeaturesReply -> {
                // The band's protocol version is stored on OnyxProtocol itself, so packets built
                // later can depend on it.
                OnyxProtocol.deviceVersion = event.f.protocolVersion
                _state.update { it.copy(features = event.f) }
            }
            is BandEvent.Battery -> _state.update { it.copy(battery = event.percent) }
            is BandEvent.NameVersion -> store.updateSettings {
                it.copy(firmware = event.firmware, project = event.project)
            }
            is BandEvent.Measuring -> _state.update {
                it.copy(measuring = if (event.active) event.what else null)
            }
            is BandEvent.GoMoreLicenseRequest -> requestGoMoreKey(event.deviceId)
            else -> {}
        }
        // The store is updated before emitting, so collectors of events already find the reading
        // in the store.
        store.apply(event)
        _events.tryEmit(event)
    }

    /** Answers a band's key request at most once per 5 s for the licensed band. */
    private fun requestGoMoreKey(deviceId: String) {
        // Elapsed realtime cannot jump with wall-clock changes, which keeps the 5 s throttle
        // reliable.
        val now = SystemClock.elapsedRealtime()
        synchronized(this) {
            // For example, a second request from the licensed device 3 s after the last attempt is
            // ignored. Another device, or the same one after 5 s, is answered, as long as no
            // request is still running.
            if (goMoreRequestInFlight || (goMoreLicensedDevice == deviceId && now - goMoreLastAttemptMs < 5000)) return
            goMoreRequestInFlight = true
            goMoreLastAttemptMs = now
        }
        scope.launch {
            try {
                val key = goMorePrefs.getString(deviceId, null)
                if (key == null) {
                    log("GoMore key requested for $deviceId, none stored")
                } else {
                    send(OnyxProtocol.goMoreKey(key), "gomore key")
                    // The device counts as licensed only after a stored key was actually sent.
                    goMoreLicensedDevice = deviceId
                }
            } finally {
                // The in-flight flag is cleared even if the coroutine is cancelled.
                synchronized(this@BandManager) { goMoreRequestInFlight = false }
            }
        }
    }

    /** Everything that must wait for services discovery. */
    internal suspend fun runSetup() {
        // opLock is held across the whole setup, so setting changes and syncs wait until it
        // finishes.
        opLock.withLock {
            // A missing features reply is only logged. With features left null,
            // applyAutoSettingsLocked still sends heart rate and stress but skips blood pressure.
            val features = sendAwaitFeatures(OnyxProtocol.features, "features", 5000)
            if (features == null) log("no features reply")
            sendAwait<BandEvent.NameVersion>(OnyxProtocol.nameVersion, "name/version", 3000)
            var bindCode = store.settings.value.bindCode
            if (bindCode == null) {
                // Eight characters chosen from the 32-character alphabet with nextInt(32), which
                // returns 0..31. The code is generated once and persisted, so every later
                // connection reuses it.
                val code = buildString {
                    repeat(8) { append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)]) }
                }
                bindCode = code
                store.updateSettings { it.copy(bindCode = code) }
            }
            val bind = sendAwait<BandEvent.BindResult>(OnyxProtocol.bind(bindCode), "bind", 15000)
            // A missing reply or code 3 ends setup. wantConnected is cleared first so the
            // disconnect that follows does not reconnect.
            if (bind == null || bind.code == 3) {
                setConn(ConnState.ERROR, "Band refused pairing. Unpair it from the other app and try again.")
                wantConnected = false
                gatt?.disconnect()
                return
            }
            send(OnyxProtocol.timeZone(), "time zone")
            delay(SETUP_GAP_MS)
            send(OnyxProtocol.timeSync(), "time sync")
            delay(SETUP_GAP_MS)
            send(OnyxProtocol.units(true), "units metric")
            delay(SETUP_GAP_MS)
            applyUserProfileLocked()
            applyAutoSettingsLocked()
            // CONNECTED is set before syncLocked, which switches to SYNCING and back to CONNECTED
            // when it finishes.
            setConn(ConnState.CONNECTED, "Connected")
            syncLocked()
            // Restores live sport after sync if the UI still wants or holds it.
            if (liveOn) send(OnyxProtocol.liveSport(true), "live sport on")
        }
    }

    internal suspend fun applyUserProfileLocked() {
        val s = store.settings.value
        send(OnyxProtocol.userInfo(s.profileMale, s.profileAge, s.profileHeightCm, s.profileWeightKg), "user profile")
        delay(80)
        send(OnyxProtocol.stepTarget(s.stepGoal), "step goal ${s.stepGoal}")
        delay(80)
    }

    /**
     * Reads the saved settings and current features at call time, so whatever changed last gets
     * applied.
     */
    internal suspend fun applyAutoSettingsLocked() {
        val s = store.settings.value
        val f = _state.value.features
        val on = s.autoEnabled
        val iv = s.autoIntervalMin
        val cardio = cardioAutoHrMin
        // With no features reply, heart rate and stress are still sent, while blood pressure is
        // sent only when the band reports support.
        if (f == null || f.heartRate) {
            // A cardio interval forces heart-rate auto mode on with that interval, whatever the
            // saved switch says. Stress and blood pressure keep the saved values.
            if (cardio != null) {
                send(OnyxProtocol.autoMeasure(OnyxProtocol.Auto.HEART_RATE, true, cardio), "auto HR cardio true/$cardio")
            } else {
                send(OnyxProtocol.autoMeasure(OnyxProtocol.Auto.HEART_RATE, on, iv), "auto HR $on/$iv")
            }
            delay(80)
        }
        if (f == null || f.stress) { send(OnyxProtocol.autoMeasure(OnyxProtocol.Auto.STRESS, on, iv), "auto stress $on/$iv"); delay(80) }
        if (f != null && f.bloodPressure) { send(OnyxProtocol.autoMeasure(OnyxProtocol.Auto.BLOOD_PRESSURE, on, iv), "auto BP $on/$iv"); delay(80) }
        // The sleep window here uses fixed values, not the saved sleepStart and sleepEnd.
        send(OnyxProtocol.sleepWindow(false, 1320, 480), "sleep window off")
        delay(80)
        send(OnyxProtocol.scientificSleep(true), "scientific sleep")
        delay(80)
    }

    internal suspend fun syncLocked() {
        setConn(ConnState.SYNCING, "Syncing…")
        // Each step lasts until its reply (today's totals, then the end of the history) or its
        // timeout. The live sport step ends at any incoming event.
        sendAwait<BandEvent.Today>(OnyxProtocol.syncToday(), "sync today", 8000)
        sendAwait<BandEvent.SyncComplete>(OnyxProtocol.syncAll(), "sync all", 45000)
        sendAwait<BandEvent>(OnyxProtocol.liveSport(true), "live sport on", 5000)
        // Live sport is switched on for the sync and back off afterwards unless it is still wanted
        // or held.
        if (!liveOn) send(OnyxProtocol.liveSport(false), "live sport off")
        sendAwait<BandEvent.Battery>(OnyxProtocol.battery(), "battery", 3000)
        setConn(ConnState.CONNECTED, "Synced")
    }

    @SuppressLint("MissingPermission")
    internal fun startWriter(g: BluetoothGatt) {
        // One writer per link; the previous one is cancelled so two coroutines never drain the
        // same queue.
        writerJob?.cancel()
        writerJob = scope.launch { runStartWriter(g) }
    }

    @SuppressLint("MissingPermission")
    internal fun writeChunk(g: BluetoothGatt, c: BluetoothGattCharacteristic, data: ByteArray): Boolean {
        // API 33 reports the result as a status code, while older versions return a boolean; both
        // reduce to whether the stack accepted the write.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            g.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) == BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            run {
                c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                c.value = data
                g.writeCharacteristic(c)
            }
        }
    }
}
