package c.d.b.c.x;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for Material Components' SnackbarManager (R8 name c.d.b.c.x.o), which can't be had
 * here: shows one snackbar at a time, queues the next and dismisses timed ones.
 */
public class o {
    public interface b_2 {
        void show();

        void dismiss(int event);
    }

    public static class c_2 {
        public int b;
        public final b_2 callback;

        public c_2(int duration, b_2 callback) {
            this.b = duration;
            this.callback = callback;
        }
    }

    private static o instance;

    public final Object a = new Object();
    public final Handler b = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            synchronized (a) {
                a((c_2) message.obj, 2);
            }
            return true;
        }
    });
    public c_2 c;
    public c_2 d;

    public static o b() {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }

    public boolean c(b_2 callback) {
        return c != null && c.callback == callback;
    }

    public boolean d(b_2 callback) {
        return d != null && d.callback == callback;
    }

    public void g(c_2 record) {
        if (record.b == -2) {
            return;
        }
        int delay = record.b == -1 ? 1500 : record.b == 0 ? 2750 : record.b;
        b.removeCallbacksAndMessages(record);
        b.sendMessageDelayed(Message.obtain(b, 0, record), delay);
    }

    public boolean a(c_2 record, int event) {
        if (record.callback == null) {
            return false;
        }
        b.removeCallbacksAndMessages(record);
        record.callback.dismiss(event);
        return true;
    }

    public void h() {
        if (d != null) {
            c = d;
            d = null;
            b_2 callback = c.callback;
            if (callback != null) {
                callback.show();
            } else {
                c = null;
            }
        }
    }

    /** The snackbar of callback is on screen: start its timeout. */
    public void onShown(b_2 callback) {
        synchronized (a) {
            if (c(callback)) {
                g(c);
            }
        }
    }

    /** The snackbar of callback left the screen: show the next one. */
    public void onDismissed(b_2 callback) {
        synchronized (a) {
            if (c(callback)) {
                c = null;
                if (d != null) {
                    h();
                }
            }
        }
    }
}
