package app.ui2

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.o_2
import kotlin.math.sign

open class OffsetSmoothScroller(
    context: Context,
    protected open val fixedSize: Int = 0,
    position: Int = 0,
    protected open val maxDistance: Int = 8,
    protected open val defaultDuration: Int = 200
) : o_2(context) {

    protected open var reset = false
    protected open var lastOffset: Int= 0
    init {
        this.p(position)
        reset = true
    }


    override fun B(): Int {
        return if (fixedSize == 0) super.B() else fixedSize
    }

    override fun C(action: RecyclerView.a0_2.a_2?) {

        // On the first step, jump to within maxDistance of the target so the smooth scroll stays short
        if(reset) {
            reset = false
            // Example: f() = 20, lastOffset = 2, maxDistance = 8 gives b(20 - 8) = b(12); with f()
            // = 2 and lastOffset = 20 it gives b(10).
            val offset = f() - lastOffset
            if (Math.abs(f() - lastOffset) > maxDistance) {
                action?.b(f() - offset.sign * maxDistance)
                // Skipping super leaves this step to the jump alone. Later steps run normally
                // because reset is now false.
                return
            }
        }
        super.C(action)

    }

    override fun m() {
        (e() as? LinearLayoutManager)?.let { lastOffset = it.b2() }
        super.m()


    }

    override fun w(dx: Int): Int {
        return defaultDuration
    }

    override fun z(): Int {
        return if (fixedSize == 0) super.z() else fixedSize
    }
}
