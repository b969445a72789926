// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process): the whole app's
// lifecycle, moved by its activities (first started -> ON_START, first resumed -> ON_RESUME, last
// paused/stopped -> ON_PAUSE/ON_STOP after 700 ms, so switching activities is no trip to the
// background). Observers are adapted by lifecycle-common's Lifecycling. Instead of the library's
// start-up content provider, get() attaches itself to the running Application (and to each new
// one, as Robolectric makes one per test).
package androidx.lifecycle

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class ProcessLifecycleOwner private constructor(private val app: Application?) : LifecycleOwner {

    companion object {
        private const val TIMEOUT_MS = 700L
        private var instance: ProcessLifecycleOwner? = null

        @JvmStatic
        fun get(): LifecycleOwner {
            val app: Application? = ActivityThread.currentApplication()
            if (instance == null || instance!!.app !== app) instance = ProcessLifecycleOwner(app)
            return instance!!
        }
    }

    private val registry = Registry(this)
    override val lifecycle: Lifecycle get() = registry

    private var started = 0
    private var resumed = 0
    private var pauseSent = true
    private var stopSent = true
    private val handler = Handler(Looper.getMainLooper())
    private val delayedPause = Runnable {
        if (resumed == 0) { pauseSent = true; registry.handle(Lifecycle.Event.ON_PAUSE) }
        stopIfNeeded()
    }

    private fun stopIfNeeded() {
        if (started == 0 && pauseSent) { stopSent = true; registry.handle(Lifecycle.Event.ON_STOP) }
    }

    init {
        registry.handle(Lifecycle.Event.ON_CREATE)
        // The post- callbacks come after every app callback, so the app has seen the activity first
        app?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPostStarted(activity: Activity) {
                if (++started == 1 && stopSent) { stopSent = false; registry.handle(Lifecycle.Event.ON_START) }
            }

            override fun onActivityPostResumed(activity: Activity) {
                if (++resumed == 1) {
                    if (pauseSent) { pauseSent = false; registry.handle(Lifecycle.Event.ON_RESUME) }
                    else handler.removeCallbacks(delayedPause)
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (--resumed == 0) handler.postDelayed(delayedPause, TIMEOUT_MS)
            }

            override fun onActivityStopped(activity: Activity) {
                started--
                stopIfNeeded()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /* The part of LifecycleRegistry (lifecycle-runtime) this needs: state, observers, dispatch */
    private class Registry(private val owner: LifecycleOwner) : Lifecycle() {
        private class Entry(val observer: LifecycleEventObserver, var state: State)

        private val entries = LinkedHashMap<LifecycleObserver, Entry>()
        private var state = State.INITIALIZED
        override val currentState: State get() = state

        /**
         * No main-thread check here, unlike LifecycleRegistry, which throws when an observer is
         * added off the main thread.
         */
        override fun addObserver(observer: LifecycleObserver) {
            if (entries.containsKey(observer)) return
            val entry = Entry(Lifecycling.lifecycleEventObserver(observer), State.INITIALIZED)
            entries[observer] = entry
            sync(entry)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            entries.remove(observer)
        }

        fun handle(event: Event) {
            state = event.targetState
            // Observers move in the order they were added, also when the state falls.
            // LifecycleRegistry moves them newest first on the way down.
            entries.values.toList().forEach { sync(it) }
        }

        private fun sync(entry: Entry) {
            while (entry.state < state) dispatch(entry, Event.upFrom(entry.state)!!)
            while (entry.state > state) dispatch(entry, Event.downFrom(entry.state)!!)
        }

        private fun dispatch(entry: Entry, event: Event) {
            entry.state = event.targetState
            entry.observer.onStateChanged(owner, event)
        }
    }
}
