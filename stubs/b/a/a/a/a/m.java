// Stand-in for an APNG decoder's frame-control (fcTL) chunk, kept under its shortened name: one frame's delay.
package b.a.a.a.a;

/**
 * The frame-control data of one APNG frame. Its delay is h()/i() seconds.
 */
public class m {
    private final int delayNum;
    private final int delayDen;

    /**
     * Reads the 26-byte fcTL payload: sequence number, width, height, x and y offsets (4 bytes
     * each, big-endian), then the delay numerator and denominator (2 bytes each) and the dispose
     * and blend bytes.
     */
    public m(byte[] data) {
        this.delayNum = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        this.delayDen = ((data[22] & 0xff) << 8) | (data[23] & 0xff);
    }

    /** Delay numerator. */
    public int h() {
        return delayNum;
    }

    /** Delay denominator; 0 stands for 100, as the APNG format says. */
    public int i() {
        return delayDen == 0 ? 100 : delayDen;
    }
}
