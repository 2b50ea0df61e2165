// Stand-in for the outside Go mobile library's TCP throughput result (export.TcpResult).
package export;

public class TcpResult {
    private final int duration;
    private final int rtt;
    private final long recvTotalBit;
    private final long sendTotalBit;

    TcpResult(int duration, int rtt, long recvTotalBit, long sendTotalBit) {
        this.duration = duration;
        this.rtt = rtt;
        this.recvTotalBit = recvTotalBit;
        this.sendTotalBit = sendTotalBit;
    }

    public int duration() {
        return duration;
    }

    public int rtt() {
        return rtt;
    }

    public long recvTotalBit() {
        return recvTotalBit;
    }

    /** A plain socket can't see retransmissions. */
    public double retransPercents() {
        return 0;
    }

    public long sendTotalBit() {
        return sendTotalBit;
    }

    public void print() {
        System.out.println("duration=" + duration + "s rtt=" + rtt + "ms send=" + sendTotalBit + "bit recv=" + recvTotalBit + "bit");
    }
}
