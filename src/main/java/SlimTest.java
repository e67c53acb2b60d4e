/**
 * Prints an Android level-list drawable to standard output that shows battery and radio strength
 * as bar segments. Level 0 shows the launcher icon alone. Then, for every radio count k and
 * battery count j from 0 to 10, it emits an item whose layer list stacks the battery and radio
 * base bitmaps with j battery bars and k radio bars.
 */
public final class SlimTest {

	public static void main(String[] args) {
        System.out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        System.out.println("<level-list xmlns:android=\"http://schemas.android.com/apk/res/android\">");
        System.out.println("\t<item android:maxLevel=\"0\">\t<layer-list>\t\t<item><bitmap android:src=\"@drawable/ic_launcher\" android:gravity=\"center\" /></item>\t</layer-list>\t</item>");

        // level = radio segments * 100 + battery segments + 1
        for(int k = 0; k <= 10; k++){
            for(int j = 0; j <= 10; j++){
                String s;
        		// The max level k*100+1+j matches the level AppNotification passes to setIcon; for
        		// k=2 and j=8 this item gets maxLevel 209.
        		s = String.format("\t<item android:maxLevel=\"%d\">\n" +
        				"\t\t<layer-list>\n" +
        				"\t\t\t<item><bitmap android:src=\"@drawable/ic_battery\" android:gravity=\"bottom|left\" /></item>\n" +
        				"\t\t\t<item android:left=\"1dp\" android:bottom=\"12dp\"><bitmap android:src=\"@drawable/ic_radio\" android:gravity=\"bottom|left\" /></item>",
        				k * 100 + 1 + j);
        		System.out.println(s);
        		// Bars start at 1dp and sit 2dp apart, so the third bar (ii=2) gets a left offset
        		// of 5dp.
        		for(int ii = 0; ii < j; ii++){
            		s = String.format("\t\t\t<item android:left=\"%ddp\"><bitmap android:src=\"@drawable/ic_battery_one\" android:gravity=\"bottom|left\" /></item>",
            				1 + ii * 2);
            		System.out.println(s);
        		}
        		// Radio bars use the same spacing but are raised 12dp so they sit on the radio row
        		// instead of the battery row.
        		for(int ii = 0; ii < k; ii++){
            		s = String.format("\t\t\t<item android:left=\"%ddp\" android:bottom=\"12dp\"><bitmap android:src=\"@drawable/ic_radio_one\" android:gravity=\"bottom|left\" /></item>",
            				1 + ii * 2);
            		System.out.println(s);
        		}
        		System.out.println("\t\t</layer-list>\n\t</item>");
            }
        }
        System.out.println("</level-list>");
    }
}
