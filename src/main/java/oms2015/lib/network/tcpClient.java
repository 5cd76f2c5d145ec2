package oms2015.lib.network;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class tcpClient {
	
	/**
	 * Marker appended to every outgoing message and searched for in the reply; the reply counts as
	 * complete only once this marker arrives.
	 */
	private final String messageEndTag = ">>&&<<";
	private Socket clientSocket;
	private InetSocketAddress sockaddr;
	private Timer timer;
	public volatile boolean isTimeOut =false;
	
	public tcpClient(InetAddress ip,int port){
		sockaddr = new InetSocketAddress(ip,port);
		// Relaxes StrictMode for the calling thread, so send() can do blocking network I/O on
		// whatever thread creates this client.
		if (Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    }
	}
	
	public String send (String message) throws SocketTimeoutException,SocketException{
		InputStream streamIn = null;
		OutputStream streamOut = null;
		String receivedString = new String();
		clientSocket = new Socket();	
		// 60000 ms, so 60 seconds, is used as the connect timeout, as the longest wait for each
		// read and as the timer delay below.
		int maxTimeout = 60000;
		
		//Сокет холбогдож чадаагүй тохиолдолд.
		try {
			Log.d("MB", "Socket address: "+sockaddr.toString());
			// Every connect failure, including a timeout, reaches the caller as a SocketException.
			clientSocket.connect(sockaddr,maxTimeout);
		} catch (IOException e) {
			throw new SocketException("Сервертэй холбогдож чадсангүй.");
		}
		
		//Мэдээллээ дамжуулах хоолойг нээнэ.
		try {
			streamOut = clientSocket.getOutputStream();
		} catch (SocketTimeoutException e){
			throw e;
		} catch (IOException e){
			throw new SocketException("Мэдээлэл дамжуулах боломжгүй байна.");
		}
		
		//Сервэр рүү мэдээллээ явуулна.
		
		Log.v("MB", message);
		// Added before encoding, so the marker is sent as part of the same UTF-8 bytes.
		message = message + messageEndTag;		//Мэдээллийн төгсгөлийг нэмж илгээнэ.
		byte[] data;
		try {
			data = message.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new SocketException("Илгээх мэдээллийг хөрвүүлэхэд алдаа гарлаа. (Encoding)");
		}
		try {
			streamOut.write(data);
			streamOut.flush();
		} catch (IOException e) {
			throw new SocketException("Мэдээлэл дамжуулалт амжилтгүй боллоо.");
		}
		
		//Серверээс ирсэн мэдээллийг авна.
		try {
			streamIn = clientSocket.getInputStream();
			clientSocket.setSoTimeout(maxTimeout);
		} catch (IOException e) {
			throw new SocketException("Мэдээлэл хүлээн авах боломжгүй байна.");
		}
		
		timer = new Timer(true);
		timer.schedule(new RemindTask(), maxTimeout);
		int readCount = 0;
		
		//Timeout гарсан үед
		try {
			char[] tempChars = new char[1024];
			// One decoder reads the whole reply, so a character split across two reads stays whole.
			InputStreamReader reader = new InputStreamReader(streamIn, "UTF8");
			while(true){
				readCount = reader.read(tempChars);
				// The server closed the connection before the end marker.
				if (readCount < 0) throw new SocketException("Мэдээлэл хүлээн авалт амжилтгүй боллооо.");
				//Конвертлохдоо алдаа гарвал оролдож үзнэ.
				try {
					receivedString += new String(tempChars,0,readCount);
				} catch (Exception e){}
				//Төгсгөлийг олсон үед while loop-оос гарна.
				int pos = receivedString.indexOf(messageEndTag);
				if (pos>=0){
					// Only the text before the marker is returned; anything received after it is
					// dropped.
					receivedString = receivedString.substring(0, pos);
					clientSocket.close();
					break;
				} else if (isTimeOut) {
					throw new SocketTimeoutException();
				}
			}
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (UnsupportedEncodingException e) {
			throw new SocketException("Ирсэн мэдээллийг хөрвүүлэхэд алдаа гарлаа. (Encoding)");
		}  catch (IOException e) {
			throw new SocketException("Мэдээлэл хүлээн авалт амжилтгүй боллооо.");
		} finally {
			timer.cancel();
			try {
				clientSocket.close();
			} catch (IOException e) {
			}
		}
		
		Log.v("MB", "-> "+receivedString);
		return receivedString;
	}
	
	/**
	 * Fires once, after maxTimeout milliseconds: marks the reply as timed out and stops the timer
	 * thread.
	 */
	class RemindTask extends TimerTask {
		  @Override
		  public void run() {
		   Log.v("MB", "timout okokok");
		   isTimeOut = true;
		   timer.cancel(); //Terminate the timer thread
		  }
	}


}
