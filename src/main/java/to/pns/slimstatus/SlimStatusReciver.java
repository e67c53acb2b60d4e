package to.pns.slimstatus;

public class SlimStatusReciver {
   public void recvSlimStat(final SlimDataRecver sdr){
        new Thread(new Runnable(){
           public void run(){
   		       	SlimReader reader = new SlimReader();
   		       	SlimData sd = reader.connect();
   		       	sdr.onData(sd);
           }
        }).start();
    }
}
