// Stand-in for DanmakuFlameMaster's DrawHandler (shortened name c): only its Callback (a_2) is used.
package master.flame.danmaku.a;

import master.flame.danmaku.b.a.d;
import master.flame.danmaku.b.a.f;

public class c {

    public interface a_2 {
        /** The play clock moved on. */
        void a(f timer);

        /** An item was shown. */
        void a(d danmaku);

        /** The view is prepared and may be started. */
        void a();

        /** Every item has been drawn. */
        void b();
    }
}
