/*
 * Sends POST requests in two forms: requestData posts a URL-encoded form body, and uploadData
 * posts multipart/form-data with text fields followed by files. Both use the static sCookie from
 * BaseConnect. When it is empty, requestData stores the session part of the response's Set-Cookie
 * header. When it is set, both send it as the Cookie header, so the first form POST sets up the
 * session for later requests. Status 200 returns the response stream, kept in a field for
 * disConnect. Any other status throws CustomHttpException with that code.
 */
package com.dalrorix.android.network.connection;

import android.util.Log;

import com.dalrorix.android.exception.CustomHttpException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpPostConnect extends BaseConnect {
	
	private static final String HTTP_METHOD_POST = "POST";
	
	
	/**
	 * The server splits the multipart body on "--" plus this boundary, so the sequence must not
	 * occur in any field value or file content.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String PREFIX = "--";
	private static final String LINEND = "\r\n";
	private static final String MUTIPART_FORMDATA = "multipart/form-data";
	private static final String CHARSET = "utf-8";
	private static final String CONTENTTYPE = "application/octet-stream";
	
	public URL connect_url;
	public HttpURLConnection connect = null;
	public InputStream inputStream = null;
	
	public HttpPostConnect() {
	}
	/**
	 * Header keys are scanned from index 1 until the first null key. The 0th field may be the
	 * status line with a null key, and starting there would end the loop at once. The "set-cookie"
	 * key is matched without regard to case.
	 */
	private void initHttpSessionId(URLConnection conn)
    {
        if (conn == null)
            return;
        
        for (int i = 1;; i++)
        {
            String key = conn.getHeaderFieldKey(i);
            
            if (key == null)
                break;
            
            if (key.equalsIgnoreCase("set-cookie"))
            {
                // getHeaderField(name) returns the last header of that name. "sid=abc; Path=/" is
                // stored as "sid=abc", and a value without ';' is stored whole.
                String value = conn.getHeaderField(key);
                sCookie = value;
                value = value.split(";")[0];
                sCookie = value;
            }
        }
        
    }
    
    /**
     * Builds the same encoded form as requestData, but with the given charset. For example {q="x
     * y"} with "UTF-8" gives "q=x+y", because URLEncoder turns a space into "+".
     */
    public String getData(HashMap<String, String> params, String code) throws IOException{
    	String data = "";
		for (String key : params.keySet()) {
			data = data + URLEncoder.encode(key, code) + "="
					+ URLEncoder.encode(params.get(key), code) + "&";
		}
		if (data.length() > 0) {
			// drop the trailing "&"
			data = data.substring(0, data.length() - 1);
		}
		return data;
	}
    
	public InputStream requestData(String url, HashMap<String, String> head, HashMap<String, String> params) throws CustomHttpException{
		Log.v("txl", "HttpPostConnect...requestData()-->begin url="+url);
		try {
			url = url.replace(" ", "%20");
			connect_url = new URL(url);
			connect = (HttpURLConnection) connect_url.openConnection();
			connect.setDoInput(true);
			connect.setDoOutput(true);
			connect.setRequestMethod(HTTP_METHOD_POST);
			connect.setUseCaches(false);
			connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// setRequestProperty replaces an existing value, so a head entry named Content-Type
			// overrides the form type set just above.
			setHead(head);
			connect.setConnectTimeout(15000);
			connect.setReadTimeout(15000);
			StringBuilder sb = new StringBuilder();
			StringBuffer logParams=new StringBuffer();
			// The body is "k1=v1&k2=v2", UTF-8 URL-encoded, and a null value is sent as empty. logParams
			// is an unencoded copy used only for logging.
			boolean first_param = true;
			// With null or empty params the body is an empty string, and it is still written.
			if(params!=null&&params.size()>0){
			for(Iterator iter = params.entrySet().iterator();iter.hasNext();){
				Map.Entry entry = (Map.Entry) iter.next();
				if(!first_param){
					sb.append("&");
				}
				logParams.append("&"+entry.getKey()+"="+entry.getValue());
				sb.append(URLEncoder.encode((String)entry.getKey(),"UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue()!=null?(String)entry.getValue():"", "UTF-8"));
				first_param = false;
			}
			Log.v("txl", "HttpPostConnect----->params = "+logParams.toString());}
			OutputStream os = null;
			// Only the branch with no cookie reads Set-Cookie, so once sCookie is set, later
			// responses never replace it. Reading header keys in initHttpSessionId makes the
			// connection fetch the response after the body has been written.
			if(sCookie!=null && !sCookie.equals("")){
				connect.setRequestProperty("Cookie", sCookie);
				connect.connect();
				os = connect.getOutputStream();
				os.write(sb.toString().getBytes("UTF-8"));
				os.flush();
			}else{
				os = connect.getOutputStream();
				os.write(sb.toString().getBytes("UTF-8"));
				os.flush();
				connect.connect();
				initHttpSessionId(connect);
			}
			
			
			Log.v("txl", "HttpPostConnect----->sCookie set = "+(sCookie!=null && !sCookie.equals("")));
			
			// For a non-200 status the response body is not read. Only the code is passed on.
			int code=connect.getResponseCode();
			Log.v("txl", "HttpPostConnect...requestData()-->code="+code);
			if (code==HttpURLConnection.HTTP_OK) {
				inputStream = connect.getInputStream();
			} else {
				throw new CustomHttpException(code, "http request data exception");
			}
			return inputStream;
		} catch(IOException e){
			// The CustomHttpException thrown above is not an IOException, so it passes through
			// with its status. Timeouts and other I/O errors are wrapped here with code 0.
			throw new CustomHttpException(e);
		}
		
	}
	
	@Override
	public InputStream uploadData(String url, HashMap<String, String> head, HashMap<String, String> params, List<String> filePaths)throws CustomHttpException{
		try {
			connect_url = new URL(url);
			connect = (HttpURLConnection) connect_url.openConnection();
			connect.setDoInput(true);
			connect.setDoOutput(true);
			connect.setRequestMethod(HTTP_METHOD_POST);
			connect.setUseCaches(false);
			connect.setRequestProperty("connection", "Keep-Alive");  
			connect.setRequestProperty("Charset", "utf-8");  
			connect.setRequestProperty("Content-Type", MUTIPART_FORMDATA+ ";boundary=" + BOUNDARY);
			setHead(head);
			if(sCookie!=null && !sCookie.equals("")){
				connect.setRequestProperty("Cookie", sCookie);
			}
			connect.connect(); 
			DataOutputStream  dos = new DataOutputStream(connect.getOutputStream());
			if(params != null){
				// getBytes() with no argument uses the platform default charset, unlike the UTF-8
				// encoding in requestData.
				byte[] text_data = bulidText(params).getBytes();
				dos.write(text_data);
			}
			
			OutputStream out = new DataOutputStream(connect.getOutputStream());   
            
			// The closing delimiter is "--", boundary, "--", CRLF. It must come after the last part,
			// whose content already ends with the CRLF that belongs to the delimiter.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
					.getBytes();// 定义最后数据分隔线 
            // 发送图片数据   
            if (filePaths != null) {   
                DataInputStream dis=null;
                int length = filePaths.size();
				// Each file becomes a part named by its index. For example "/sdcard/a.jpg" at
				// index 0 is sent as name="file0" with filename="a.jpg" and type
				// application/octet-stream. A missing file throws FileNotFoundException, which the
				// outer catch turns into CustomHttpException.
				for (int i = 0; i < length; i++) {
					// 发送文件头数据   
					String file_path = filePaths.get(i);
					File file = new File(file_path);
					StringBuilder sb = new StringBuilder();// 发送文件数据  
					sb.append(PREFIX).append(BOUNDARY).append(LINEND);
					sb.append("Content-Disposition: form-data;name=\"file"+ i + "\";filename=\"" + file.getName() + "\"");
					sb.append(LINEND);
					sb.append("Content-Type:" + CONTENTTYPE + LINEND);
					sb.append(LINEND);
					out.write(sb.toString().getBytes());
					dis = new DataInputStream(new FileInputStream(file));   
					try {
						int bytes = 0;   
						byte[] bufferOut = new byte[1024];   
						// The file is copied in 1024-byte chunks. The finally block closes the
						// file stream even when writing to the connection fails.
						while ((bytes = dis.read(bufferOut)) != -1) {   
							out.write(bufferOut, 0, bytes);   
						}   
						
						out.write(LINEND.getBytes()); // 多个文件时，二个文件之间加入这个   
					} finally {
						// 结束   
						dis.close();   
					}
				}
            }   
           // The closing delimiter is written even with no params and no files, so the body is
           // then only that marker. Closing out finishes the request body before the status is
           // read.
           out.write(end_data);   
           out.flush();   
           out.close();   
			int code=connect.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {   
				inputStream = connect.getInputStream();
			}else{
				throw new CustomHttpException(code ,"uploadData exception");
			}
            return inputStream;   
            
		}
		catch(IOException e){
			throw new CustomHttpException(e);
		}
	}
	
	/**
	 * A map {k=v} yields "--" + BOUNDARY + CRLF, then `Content-Disposition:form-data;name="k"` +
	 * CRLF, then CRLF, then "v" + CRLF. A null value is appended as the text "null", and a null or
	 * empty map yields "".
	 */
	private String bulidText(Map<String, String> paramText){
		if (paramText == null || paramText.isEmpty())
			return "";
		StringBuffer sb = new StringBuffer("");
		Map.Entry<String, String> entry;
		Iterator<Map.Entry<String, String>> it = paramText.entrySet().iterator();
		while (it.hasNext()) {
			entry = it.next();
			sb.append(PREFIX).append(BOUNDARY).append(LINEND);
			sb.append("Content-Disposition:form-data;name=" + '\"' + entry.getKey() + '\"' + LINEND);
			sb.append(LINEND);
			sb.append(entry.getValue());
			sb.append(LINEND);
		}
		return sb.toString();
	}
	
	@Override
	public void setHead(HashMap<String, String> head) {
		// A null head is skipped. Values are set untrimmed and logged as pairs separated by
		// "<++>".
		if(head!= null){
			StringBuffer sb = new StringBuffer();
			for(String key : head.keySet()){
				connect.setRequestProperty(key, head.get(key));
				sb.append(key + "=" + head.get(key) + "<++>");
			}
			Log.v("txl", "httpPost..heads="+sb.toString());
		} 
		
	}

	@Override
	public void disConnect() {
		// The fields are set to null after closing, so a second call does nothing.
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (connect != null) {
			connect.disconnect();
			connect = null;
			System.gc();
		}

	}


}
