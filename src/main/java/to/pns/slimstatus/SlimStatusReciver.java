/*
 * Each recvSlimStat call gets its own thread and one connect, so overlapping timer ticks can run
 * fetches in parallel; the receiver gets null when connect fails.
 */
package to.pns.slimstatus;

public class SlimStatusReciver {
   // Reads the status on a background thread and hands the result to the receiver.
   public void recvSlimStat(final SlimDataRecver sdr){
        new Thread(new Runnable(){
           public void run(){
   		       	SlimReader reader = new SlimReader();
   		       	SlimData sd = reader.connect();
   		       	// Called on the worker thread, not the caller's thread.
   		       	sdr.onData(sd);
           }
        }).start();
    }
}
