package com.talvotia.aprsgo;

import android.content.Context;
import android.content.Intent;
import android.icu.util.Calendar;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

public class APRSServerClient {
	private static final String TAG = APRSServerClient.class.getSimpleName();

	public String _ServerCall;
	private Socket _myStreamSocket       = null;
	private DataOutputStream _dataOutputStream = null;
	private DataInputStream _dataInputStream   = null;

	volatile boolean _bExit;
	boolean _bVerified;
	MySettings _Settings = null;
	private Context _mContext;

	private ConnectivityManager _connectivityManager;
	private ConnectivityManager.NetworkCallback _networkCallback;

	private ConnectionListener connectionListener; // Listener for connection status



	/**
	 * The network callback is registered at construction, so network changes start closing sockets
	 * right away.
	 */
	public APRSServerClient(Context context) {
		_mContext = context;
		_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		registerNetworkCallback();
	}


	public void setConnectionListener(ConnectionListener listener) {
		this.connectionListener = listener;
	}

	public interface ConnectionListener {
		void onConnected(boolean isVerified);
	}



	// Implementing NetworkCallback to handle network changes
	private void registerNetworkCallback() {
		_networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(@NonNull Network network) {
				Log.d(TAG, "_networkCallback::onAvailable::Network connection available.");
				handleNetworkAvailable();
			}

			@Override
			public void onLost(@NonNull Network network) {
				Log.d(TAG, "_networkCallback::onLost::Network connection lost.");
				handleNetworkLoss();
			}
		};

		// Only the default network is followed, so a second network or an unrelated one that is
		// lost leaves the socket alone.
		_connectivityManager.registerDefaultNetworkCallback(_networkCallback);
	}



	void unregisterNetworkCallback() {
		if (_connectivityManager != null && _networkCallback != null) {
			_connectivityManager.unregisterNetworkCallback(_networkCallback);
		}
	}



	private void handleNetworkLoss() {
		// When network is lost, cleanup the socket
		cleanupSocket();
	}



	/**
	 * Any change of the default network, gained or lost, discards the current socket.
	 */
	private void handleNetworkAvailable(){

		cleanupSocket();
	}



	// Bind socket to active network when available
	private void bindSocketToActiveNetwork(Socket socket) throws IOException {
		Network activeNetwork = _connectivityManager.getActiveNetwork();
		if (activeNetwork != null) {
			try {
				activeNetwork.bindSocket(socket);
				// Successfully bound the socket to the active network
				Log.d(TAG, "bindSocketToActiveNetwork::Socket bound to active network.");
			} catch (IOException e) {
				Log.e(TAG, "bindSocketToActiveNetwork::Failed to bind socket to network", e);

				cleanupSocket();
				// The caller's retry loop takes the next attempt, since the socket is gone.
				throw e;
			}
		}
	}



	public boolean isConnected() {
		// Socket.isConnected() stays true once a socket has connected, even after it is closed.
		return _myStreamSocket != null && _myStreamSocket.isConnected() && !_myStreamSocket.isClosed();
	}



	private void sendBroadcastToMainActivity(String message, boolean isTx) {
		// The action name and the "message" and "isTX" keys must match what the receiver reads.
		Intent intent = new Intent("APRSServerClient-Update");
		intent.putExtra("message", message); // Add the string data to the Intent
		intent.putExtra("isTX", isTx);
		// Now, send the broadcast
		LocalBroadcastManager.getInstance(_mContext).sendBroadcast(intent);
	}



	public void Close() {
		try {
			if (_myStreamSocket != null) {
				_myStreamSocket.close();
			}
			if (_dataInputStream != null) {
				_dataInputStream.close();
			}
			if (_dataOutputStream != null) {
				_dataOutputStream.close();
			}
			Log.d(TAG, "Connection closed.");
		}catch (IOException e) {
			Log.e(TAG, "Error closing the connection:", e);
		}
	}






	/**
	 * Runs on a new thread because Android does not allow network calls on the main thread. The
	 * listener is therefore called from that background thread.
	 */
	public void connect(MySettings sSettings) {
		_Settings = sSettings;
		_bVerified = false; // Reset verification status before each connection attempt

		new Thread(new Runnable() {
			public void run() {
				try {
					// A network callback may close the socket and null the field meanwhile, so this
					// thread keeps its own reference; calls on a closed socket throw IOException.
					Socket socket = _myStreamSocket = new Socket();
					socket.connect(new InetSocketAddress(_Settings._APRSServer, _Settings._APRSServerPort), 5000);

					_dataInputStream = new DataInputStream(socket.getInputStream());
					_dataOutputStream = new DataOutputStream(socket.getOutputStream());

					onConnect(); // Execute onConnect only after the connection is established
				} catch (IOException e) {
					Log.e(TAG, "Failed to connect:", e);
					// Notify the main thread (or handle it otherwise) about the connection failure
					if (connectionListener != null) {
						connectionListener.onConnected(false);
					}
				}
			}
		}).start();

	}


	/**
	 * Sends the login line, then polls every 100 ms for up to 15 s. The first line read is the
	 * server banner and the second is the logresp. The listener is told once on every path, with
	 * false on timeout or error unless a verified reply arrived.
	 */
	private void onConnect() {
		try {
			// Send login info
			Log.d(TAG, "onConnect::Sending login info...");
			String loginData = String.format(Locale.US, "user %s pass %s vers APRSgo 2023 filter m/2\r\n", _Settings._MyCall, _Settings._MyPass);
			_dataOutputStream.writeBytes(loginData);
			_dataOutputStream.flush();
			Log.d(TAG, "Login data sent: " + loginData);

			// Start a timer for 15 seconds
			long startTime = System.currentTimeMillis();
			boolean verificationResponseRead = false;

			// Continuously check for data until timeout
			while (true) {
				if (System.currentTimeMillis() - startTime >= 15000) {
					Log.e(TAG, "onConnect::Timeout waiting for server verification response.");
					break;
				}
				if (_dataInputStream.available() > 0) {
					if (!verificationResponseRead) {
						Log.d(TAG, "onConnect::Reading server version...");
						String serverResponse = _dataInputStream.readLine();
						Log.d(TAG, "Server response (version): " + serverResponse);
						verificationResponseRead = true;
					}

					// The second line is read only once its bytes have started to arrive.
					// Otherwise the loop polls again.
					if (verificationResponseRead && _dataInputStream.available() > 0) {
						// This assumes the second response is the verification response
						Log.d(TAG, "onConnect::Reading verification response...");
						String verificationResponse = _dataInputStream.readLine();
						Log.d(TAG, "Server response (verification): " + verificationResponse);
						// This excludes "unverified" for the same reason as the substring check in
						// OnNewLine.
						if (verificationResponse.contains("verified") && !verificationResponse.contains("unverified")) {
							_bVerified = true;
							Log.d(TAG, "Verification successful: 'verified' found.");
						} else {
							Log.d(TAG, "Verification failed or unverified.");
						}
						break; // Exit loop after processing verification response
					}
				} else {
					Thread.sleep(100); // Wait a bit before checking for data again
				}
			}

			// Notifying the main thread about the connection and verification status
			if (connectionListener != null) {
				Log.d(TAG, "onConnect::Notifying listener about connection and verification status.");
				connectionListener.onConnected(_bVerified);
			}
		} catch (IOException | InterruptedException e) {
			Log.e(TAG, "Error during connection verification:", e);
			if (connectionListener != null) {
				connectionListener.onConnected(false);
			}
		}
	}





	/**
	 * Expects _myStreamSocket to have been created already. On success it resets the line buffer
	 * position and sets a placeholder server call.
	 */
	private boolean ConnectSocket(String ipAdds, int Port) {
		try {
			Log.i(TAG, "ConnectSocket():: Connecting.....................");

			// Use the InetSocketAddress with a specified host and port
			InetSocketAddress socketAddress = new InetSocketAddress(ipAdds, Port);

			// Set a connection timeout with the connect method
			int connectTimeoutInMillis = 10000;
			_myStreamSocket.connect(socketAddress, connectTimeoutInMillis);

			Log.i(TAG, "ConnectSocket():: ok CONNECTED SOCKET");

			// Set real-time read attributes for the socket
			_myStreamSocket.setKeepAlive(true);

			_dataOutputStream = new DataOutputStream(_myStreamSocket.getOutputStream());
			_dataInputStream   = new DataInputStream(_myStreamSocket.getInputStream());

			Log.i(TAG, "ConnectSocket():: ok OUTPUT STREAM IS OK");

			_Pos =0;

			_ServerCall = "MYGATE";

			return true;

		} catch (UnknownHostException ex0){
			Log.i(TAG, "ConnectSocket()::UnknownHostException =", ex0);
		} catch (IOException e) {
			Log.i(TAG, "ConnectSocket()::IOException =", e);
			e.printStackTrace();
			return (false);
		}
		return (false);
	}


	/**
	 * Makes at most 5 attempts, waiting 1, 2, 4, 8 and 16 s after each failure, which is 31 s of
	 * waiting in total. An interrupt stops the retries and restores the interrupt flag.
	 */
	private void tryReconnect() {
		if (_bExit) return;

		int maxRetryAttempts = 5; // Define plenty retry attempts
		int retryDelay = 1000; // Initial delay of 1 second before the first retry
		int attempt = 0;

		while (attempt < maxRetryAttempts && !_bExit) {
			try {
				cleanupSocket(); // Clean up any existing socket and streams

				Log.i(TAG, "tryReconnect::Attempting to reconnect... (Attempt " + (attempt + 1) + ")");

				_myStreamSocket = new Socket();
				// Binding has to happen before connect, because a Network can only bind a socket
				// that is not yet connected.
				bindSocketToActiveNetwork(_myStreamSocket); // Bind to the current active network for reconnection

				// Connect with a timeout
				_myStreamSocket.connect(new InetSocketAddress(_Settings._APRSServer, _Settings._APRSServerPort), 5000);

				// Initialize the input/output streams
				_dataInputStream = new DataInputStream(_myStreamSocket.getInputStream());
				_dataOutputStream = new DataOutputStream(_myStreamSocket.getOutputStream());

				// Set read timeout
				_myStreamSocket.setSoTimeout(15000);

				// Log in and wait for the verification response
				onConnect();
				Log.i(TAG, "tryReconnect::Reconnected successfully.");
				return; // Exit the loop on successful connection

			} catch (IOException e) {
				Log.e(TAG, "tryReconnect::Reconnection attempt failed:", e);
				// Use Thread.sleep() to wait before the next attempt
				try {
					Thread.sleep(retryDelay);
					retryDelay *= 2; // Exponential backoff
					attempt++;
				} catch (InterruptedException interruptedException) {
					Thread.currentThread().interrupt(); // Restore the interrupted status
					break; // Exit the retry loop if interrupted
				}
			}
		}

		if (attempt >= maxRetryAttempts) {
			Log.i(TAG, "tryReconnect::Maximum reconnection attempts reached. Will not retry further.");
		}
	}



	/**
	 * Streams are closed before the socket. Only the socket field is nulled, and only when it was
	 * still open.
	 */
	private void cleanupSocket() {
		try {
			// Close the output stream if it's not null
			if (_dataOutputStream != null) {
				_dataOutputStream.close();
			}

			// Close the input stream if it's not null
			if (_dataInputStream != null) {
				_dataInputStream.close();
			}

			// Close the socket if it's not null and not already closed
			if (_myStreamSocket != null && !_myStreamSocket.isClosed()) {
				_myStreamSocket.close();
				_myStreamSocket = null; // Set the socket to null after closing
			}
		} catch (IOException e) {
			Log.e(TAG, "cleanupSocket::IOException during socket cleanup:", e);
		} catch (Exception e) {
			Log.e(TAG, "cleanupSocket::Unexpected exception during socket cleanup:", e);
		}
	}



	private byte _rbuff[];
	private byte _Line[];
	private int _Pos;


	/**
	 * Reassembles server lines from whatever chunk arrived, so _Pos and _Line carry a partial line
	 * across calls. Either CR or LF ends a line, and the empty line that CRLF leaves behind is
	 * skipped. It returns true when nothing is waiting and false only when reading throws.
	 */
	private boolean onRead() {
		try {
			if (_dataInputStream.available() < 1) {
				return true; // No data available to read
			}

			// Read available data into buffer
			int readCount = _dataInputStream.read(_rbuff, 0, 1024);
			// Process the buffer
			for (int iCnt = 0; iCnt < readCount; iCnt++) {
				_Line[_Pos] = _rbuff[iCnt];

				// Check for newline character
				if (_rbuff[iCnt] == '\n' || _rbuff[iCnt] == '\r') {
					_Line[_Pos] = 0;  // Replace newline character with null terminator
					if (_Pos == 0) {
						// Ignore empty line
					} else {
						// Convert byte array to string
						byte[] lineBytes = new byte[_Pos];
						System.arraycopy(_Line, 0, lineBytes, 0, _Pos);
						String result = new String(lineBytes, "UTF-8");
						OnNewLine(result);
					}
					// Set to -1 so that the _Pos++ at the end of the loop starts the next line at
					// 0.
					_Pos = -1;
				}

				// Check for buffer overflow
				if (_Pos > 499) {
					_Pos = 0;  // Reset position
					return true;
				}
				_Pos++;
			}
			// Successfully read and processed data, return true
			return true;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "onRead::Read timed out, attempting to reconnect.", e);
		} catch (IOException e) {
			Log.e(TAG, "onRead::IOException during onRead:", e);
		} catch (Exception e) {
			Log.e(TAG, "onRead::Unexpected exception in onRead:", e);
		}
		// Log exception and indicate failure
		return false;
	}




	/**
	 * Takes everything after the first "server " to the end of the line. For example, "# logresp X
	 * verified, server ABC" gives "ABC".
	 */
	void GetServerCall(String strLine) {
		int iPos = strLine.indexOf("server ");

		if (iPos==-1) {
			return;
		}
		iPos = iPos + "server ".length();
		_ServerCall = strLine.substring(iPos);
	}

	void OnNewLine(String strline) {
		try{
			Calendar calendar = Calendar.getInstance();
			// This relies on _Line[0] still holding the first byte of the line onRead just
			// finished. Lines starting with '#' are server comments, and logresp lines among them
			// update _bVerified.
			if (_Line[0] == '#') {
				if (strline.contains("# logresp")) {
					Log.d("OnNewLine", "# logresp");

					// "unverified" contains "verified", so the second test is needed to avoid
					// counting it as verified.
					if (strline.contains("verified") && !strline.contains("unverified")) {
						_bVerified = true;
					}
					if (strline.contains("unverified")) {
						_bVerified = false;
					}
				}

				GetServerCall(strline);

				String strf = String.format(Locale.US, "GT:Fm APRSSRV To %s Via %s* <UI pid=F0 Len=%d >[%02d:%02d:%02d]\n%s\n",
						_Settings._MyCall, _ServerCall, strline.length(),
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND), strline);

				Log.d("OnNewLine", "strf=" + strf);

				// Creating an Intent
				sendBroadcastToMainActivity(strf, false);
			}else{
				// The line is split at colons, so only the text up to the next colon becomes the
				// info field. Lines with no info, or info shorter than 10 characters, are dropped.
				String[] sLines = strline.split("[:\r\n]+");
				if (sLines.length < 2) {
					return;
				}

				if (sLines[1].length() < 10) {
					return;
				}
				// For example, "SRC>DST,P1,P2" gives [SRC, DST, P1, P2]. At least one path element
				// after the destination is required.
				String[] sC = sLines[0].split("[>,]+");
				if (sC.length < 3) {
					return;
				}


				// Correctly format 'VIA'
				String strVia = "";
				// This collects the path from index 2 with a trailing comma each time, so "P1,P2,"
				// is cut back to "P1,P2" below.
				for (int iVia = 2; iVia < sC.length; iVia++) {
					strVia = String.format("%s%s,", strVia, sC[iVia]);
				}

				String strf = String.format(Locale.US, "GT:Fm %s To %s Via %s,%s <UI pid=F0 Len=%d >[%02d:%02d:%02d]\n%s\n",
						sC[0], sC[1], _ServerCall,
						strVia.substring(0, strVia.length() - 1), sLines[1].length(),
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND), sLines[1]);

				// Creating an Intent
				sendBroadcastToMainActivity(strf, false);
				Log.d("OnNewLine_2", strf);

			}
		}catch (Exception e){
			Log.d(TAG, "Exception=" + e.toString() + "=" + e.getMessage().toString());
		}
	}


	private void SendData(String strSend) {
		if (!isConnected()) {
			return;
		}

		try {
			// Every line sent to the server ends in CRLF. Data is silently dropped when not
			// connected.
			_dataOutputStream.writeBytes(strSend+"\r\n");
			_dataOutputStream.flush();
			Log.d(TAG, "Data sent: " + strSend);
			// Now, send the broadcast
			sendBroadcastToMainActivity(strSend, true);
		} catch (IOException e) {
			Log.e(TAG, "Error sending data:", e);
		}
	}



	private coordinateelements ConvertDDtoAPRS(double dlatlon) {
		return (new coordinateelements(dlatlon));
	}


	private String convertLatitudeToAPRS(double latitude) {
		// Two-digit degrees and minutes with two decimals: 49° 3.5' gives "4903.50". A sign of 1
		// means north, and anything else means south.
		String strLatP1 = String.format(Locale.US,"%02d%05.2f", ConvertDDtoAPRS(latitude).Degrees
               , ConvertDDtoAPRS(latitude).Minutes);
		return strLatP1 + ((ConvertDDtoAPRS(latitude).sign == 1) ? "N" : "S");
	}


	private String convertLongitudeToAPRS(double longitude) {
		// Longitude uses three-digit degrees: 2° 3.5' gives "00203.50".
		String strLonP1 = String.format(Locale.US,"%03d%05.2f", ConvertDDtoAPRS(longitude).Degrees
               , ConvertDDtoAPRS(longitude).Minutes);
		return strLonP1 + ((ConvertDDtoAPRS(longitude).sign == 1) ? "E" : "W");
	}


	public void SendPositionBeacon(double latitude, double longitude, float speed,
             float bearing, double altitude, String statusText) {
		if (!isConnected()) {
			return;
		}

		Log.d("AprsServerClient", "SendPosBeacon");
		Log.d("AprsServerClient", "SendPositionBeacon::latitude=" + latitude);
		Log.d("AprsServerClient", "SendPositionBeacon::longitude=" + longitude);
		Log.d("AprsServerClient", "SendPositionBeacon::speed=" + speed);
		Log.d("AprsServerClient", "SendPositionBeacon::bearing=" + bearing);
		Log.d("AprsServerClient", "SendPositionBeacon::altitude=" + altitude);
		Log.d("AprsServerClient", "SendPositionBeacon::statusText=" + statusText);
		/////////////////////////////////////////////
		if (_Settings._MyCall.isEmpty()) {
			return;
		}

		if ("NOCALL".equals(_Settings._MyCall)) {
			return;
		}

		// Converts m/s to knots, assuming 'speed' is in m/s
		int iSpeed = Math.round(speed * 1.94384f);
		
		// Produces CALL>APAGW:!lat/lon, then the symbol, course/speed, altitude and status.
		// Bearing is truncated and padded, so 5.7 gives "005". Altitude in metres becomes feet, so
		// 100 m gives "/A=000328".
		String strInfoField = String.format(Locale.US, "%s>APAGW:!%s/%s%s%03d/%03d/A=%06d %s",
				_Settings._MyCall, convertLatitudeToAPRS(latitude),
				convertLongitudeToAPRS(longitude),
				_Settings._APRSSymbol, (int) bearing,
				iSpeed, (int) (altitude * 3.28084),
				statusText);

		Log.d("AprsServerClient", "SendPositionBeacon::strInfoField=" + strInfoField);

		SendData(strInfoField);

		if (_Settings._bBeepOnTX){
			playCustomTone(_mContext);
		}
	}



	public void playCustomTone(Context context) {
		// Ensure you have a custom tone (like "cabin_chime") in your raw resources
		MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.cabin_chime);
		if (mediaPlayer != null) {
			mediaPlayer.start();
			// The player releases itself once the tone finishes.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}



	public void playNotificationSound(Context context) {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			if (r != null) {
				r.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




}//end of Class APRSServerClient
