/*
 * Holds one node of the parsed status tree: a name, a string value and ordered children. getStatus
 * and getSD walk a dotted path from this node, taking one child per segment. For
 * wimax.status.link.RSSI they descend through wimax, status and link, then return the RSSI child's
 * value (getStatus) or the node itself (getSD).
 */
package to.pns.slimstatus;

import java.util.ArrayList;

class SlimData{
	String name = "";
	String data = ""; 
	ArrayList<SlimData> child = new ArrayList<SlimData>();
	
	void addChild(SlimData sd){
		child.add(sd);
	}

	void setName(String s){
		name = s;
	}
	void setData(String s){
		data = s;
	}
	
	String getName(){
		return name;
	}
	String getData(){
		return data;
	}
	
	ArrayList<SlimData> getChild(){
		return child;
	}
	
    SlimData findChild(String name){
    	// When several children share a name, the first one added wins; no match gives null.
    	for(SlimData sd : child){
    		if(name.equals(sd.getName())){
    			return sd;
    		}
    	}
    	return null;
    }
    
    String getStatus(String name){
    	int index1 = 0;
    	SlimData sd = this;
    	int index2;
    	while(true){
    		index2 = name.indexOf(".", index1);
    		if(index2 == -1)
    			break;
    		sd = sd.findChild(name.substring(index1, index2));
    		// Any missing segment ends the walk with null instead of throwing.
    		if(sd == null)
    			return null;
    		index1 = index2 + 1;
    	}
    	sd = sd.findChild(name.substring(index1, name.length()));
    	if(sd != null)
    		return sd.getData();
    	return null;
    }
    
    SlimData getSD(String name){
    	int index1 = 0;
    	SlimData sd = this;
    	int index2;
    	while(true){
    		index2 = name.indexOf(".", index1);
    		if(index2 == -1)
    			break;
    		sd = sd.findChild(name.substring(index1, index2));
    		if(sd == null)
    			return null;
    		index1 = index2 + 1;
    	}
    	sd = sd.findChild(name.substring(index1, name.length()));
    	return sd;
    }

}
