/*
 * Talks to the router's web CGI over HTTP and turns its JSON-like replies into a SlimData tree.
 * getNext splits the byte stream into tokens, and getData builds the tree from them recursively.
 * connect fetches the summary. shutdown and reboot first call login to get a session key, then
 * send their command with that key as a cookie on a background thread.
 */
package to.pns.slimstatus;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SlimReader {

	//ルーターの host[:port] (システムプロパティ router)
	static String host(){
		return System.getProperty("router", "192.168.1.1");
	}
	
	/**
	 * Prints the tree to standard output, indenting one space per depth level.
	 */
	void output(SlimData sd, int level){
	    	for(int i = 0; i < level; i++){
	    		System.out.print(" ");
	    	}
	    	System.out.println(sd.getName() + " -> " + sd.getData());
	    	ArrayList<SlimData> child = sd.getChild();
	    	if(child != null){
	        	for(SlimData c : child)
	        		output(c, level + 1);
	    	}
	    }
	    
	    //取得した文字列を分割する
	    //",", ":", "{", "}"は独立した文字列として、"文字列"は"と"の塊として取得、それ以外の文字は無視
		String getNext(BufferedInputStream bis)
		{
			try{
				int ch;
				// For "RSSI":"-70" the tokens are "RSSI, : and "-70, so a string token keeps its
				// opening quote but drops the closing one. An unquoted number produces no token at
				// all. The method returns null at end of stream or on a read error.
				while((ch = bis.read()) != -1){
					//無視
					if(ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
						continue;
					//","
					if(ch == ',')
						return String.valueOf((char)ch);
					//":"
					if(ch == ':')
						return String.valueOf((char)ch);
					// "{", "}"
					if(ch == '{' || ch == '}')
						return String.valueOf((char)ch);
					//'"'の塊りの切り出し
					if(ch == '"'){
						StringBuilder sb = new StringBuilder();
						sb.append('"');
						while((ch = bis.read()) != -1 && ch != '"'){
							sb.append((char)ch);
						}
						return sb.toString();
					}
				}
			}catch(IOException ex){
				return null;
			}
			return null;
		}
		
		SlimData connect(){
			try {
				URL url = new URL("http://" + host() + "/cgi-bin/webmain.cgi?act=summary");
		        HttpURLConnection http = (HttpURLConnection)url.openConnection();
		        // Any connection or read failure returns null, which the onData handlers show as
		        // no data.
		        http.setConnectTimeout(500);
				http.connect();
		        BufferedInputStream bis = new BufferedInputStream(http.getInputStream());
		        
				SlimData sd = getData(bis);
				bis.close();
				return sd;
			
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
	        return null;
		}

		String login(String pass){
			try{
				// The password is Base64-encoded and then URL-encoded to form the passwd query
				// value.
				String password = URLEncoder.encode(Base64.encodeToString(pass.getBytes(), Base64.DEFAULT), "utf-8");
		        URL url = new URL("http://" + host() + "/cgi-bin/webmain.cgi?act=login&login=login&passwd=" + password);
		        HttpURLConnection con = (HttpURLConnection) url.openConnection();
		        con.setConnectTimeout(500);
		        con.connect();
		        InputStream in = con.getInputStream();
		        BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
		        // The body is read to the end and ignored; only the response headers are used.
		        while (br.readLine() != null) {
		        }
		        br.close();
		        Map<String,List<String>> headers = con.getHeaderFields();
		        List<String> cookies = headers.get("Set-Cookie");
		        if(cookies == null){
		        	return null;
		        }
		        // Returns the value of the first KEY cookie. The pattern needs a semicolon after
		        // the value, and a missing Set-Cookie header or no match gives null.
		        Pattern p = Pattern.compile("KEY=([^;]+);");
		        Matcher m;
		        for(String c : cookies){
		        	m = p.matcher(c);
		        	if(m.find()){
		        		return m.group(1);
		        	}
		        }
				return null;
			} catch(MalformedURLException e){
			} catch(ProtocolException e){
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return null;
		}
		
		void shutdown(final String pass){
			Thread thread = new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						String key = login(pass);
						// Without a session key nothing is sent.
						if(key != null){
							URL url = new URL("http://" + host() + "/cgi-bin/webmain.cgi?act=hibernation");
	        		        HttpURLConnection http = (HttpURLConnection)url.openConnection();
	        		        http.setConnectTimeout(500);
	        		        // The session key is sent back as the KEY cookie next to AC=admin; the
	        		        // reply is parsed only to consume it.
	        		        http.setRequestProperty("Cookie", "KEY=" + key + "; AC=admin");
	        				http.connect();
	        		        BufferedInputStream bis = new BufferedInputStream(http.getInputStream());
							getData(bis);
							bis.close();
		        		}
					} catch (MalformedURLException e) {
					} catch(IOException e){
						e.printStackTrace();
					}
				}
			};
			// Returns at once, so the caller learns nothing about the result.
			thread.start();
		}
		
		/**
		 * Same login-then-command sequence as shutdown, using the system_reboot action.
		 */
		void reboot(final String pass){
			Thread thread = new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						String key = login(pass);
						if(key != null){
		        		    URL url = new URL("http://" + host() + "/cgi-bin/webmain.cgi?act=system_reboot");
		        		    HttpURLConnection http = (HttpURLConnection)url.openConnection();
		        		    http.setConnectTimeout(500);
		        		    http.setRequestProperty("Cookie", "KEY=" + key + "; AC=admin");
		        		    http.connect();

		        		    BufferedInputStream bis = new BufferedInputStream(http.getInputStream());
							getData(bis);
							bis.close();
		        		}
					} catch (MalformedURLException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
		
		/**
		 * Parses one member: an optional leading comma, then an optional name and colon, then
		 * either a string value or an object. An object's members are read by recursion until a
		 * call returns null, which happens at its closing brace or at end of stream. For
		 * {"a":{"b":"1"}} the root gets child a, which gets child b with data 1.
		 */
		SlimData getData(BufferedInputStream bis){
			SlimData sd = new SlimData();
			String data;
			data = getNext(bis);
			//入力終了
			if(data == null)
				return null;
			
			if(data.charAt(0) == ','){
				data = getNext(bis);
			}
			if(data == null)
				return null;
			
			if(data.charAt(0) == '"'){
				sd.setName(data.substring(1, data.length()));
				data = getNext(bis);
				// A name that is not followed by a colon abandons the member.
				if(data == null || data.charAt(0) != ':')
					return null;
				data = getNext(bis);
				if(data == null)
					return null;
			}
			if(data.charAt(0) == '{'){
				while(true){
					SlimData child = getData(bis);
					if(child == null)
						return sd;
					sd.addChild(child);
				}
			}else if(data.charAt(0) == '}'){
				return null;
			}
			if(data.charAt(0) == '"'){
				sd.setData(data.substring(1, data.length()));
			}
			return sd;
		}
}
