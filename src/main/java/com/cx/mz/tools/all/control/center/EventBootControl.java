/*
 * Lazily builds one shared, stateless instance, handed out by getBootControl through
 * double-checked locking.
 */
package com.cx.mz.tools.all.control.center;

/*启动中心*/
public class EventBootControl {
    private volatile static EventBootControl mEventControl;

    public static EventBootControl getBootControl(){

        if (mEventControl == null) {
            synchronized (EventBootControl.class) {
                // Rechecked under the lock, so callers that race past the first test still create
                // only one instance.
                if (mEventControl == null) {
                    mEventControl = new EventBootControl();
                }
            }
        }
        return mEventControl;
    }


}
