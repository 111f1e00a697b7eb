/*
 * Captures microphone audio as AMR-NB at 8 kHz mono with MediaRecorder and hands it out two frames
 * at a time. start opens a local socket pair, points the recorder at the sending end, then reads
 * past the stream header on the receiving end. Each recordAudio call reads two frame headers and
 * their data from that end into a scratch array and copies it into a direct ByteBuffer. stop, or
 * any start failure, tears down recorder and sockets and drops the shared instance.
 */
package org.webrtc;

import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class AmrAudioEncoder {
	private static final String TAG = "ArmAudioEncoder";
	/**
	 * 采用单例模式
	 */
	private static AmrAudioEncoder amrAudioEncoder = null;
	private MediaRecorder audioRecorder = null;
	private boolean _isAudioRecording = false;
	private LocalSocket _receiver = null;
	private LocalSocket _sender = null;
	private LocalServerSocket _localserver = null;
	private DataInputStream _inputStream = null;
	private final ReentrantLock _recLock = new ReentrantLock();

	private ByteBuffer _recBuffer = null;
	/**
	 * The scratch array and direct buffer share this size; two frames of the largest accepted
	 * length fill only 77 bytes, so the 320 bytes are never exceeded.
	 */
	private final int SEND_BUFFER_SIZE = 320;
	private byte[] _tempBufRec = null;
	private final int SEND_FRAME_COUNT = 2; // 2 frames per sendBuffer
	
	private AmrAudioEncoder(){
		try{
			_recBuffer = ByteBuffer.allocateDirect(SEND_BUFFER_SIZE);
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
		_tempBufRec = new byte[SEND_BUFFER_SIZE];
	}
	
	public static AmrAudioEncoder getInstance(){
		if(null == amrAudioEncoder){
			synchronized(AmrAudioEncoder.class){
				if(null == amrAudioEncoder){
					amrAudioEncoder = new AmrAudioEncoder();
										
					
					Log.d(TAG, "create new encoder");
				}
			}
		}
		
		return amrAudioEncoder;
	}
	
	private boolean initAudioRecorder(){
		boolean ret = true;
		
		if(null != audioRecorder){
			audioRecorder.reset();
            audioRecorder.release();
		}
		
		// Source must be set before output format and the encoder after it, and prepare must
		// precede start, as MediaRecorder requires; output goes to _sender's descriptor, so
		// initLocalSocket has to run first.
		audioRecorder = new MediaRecorder();		
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);        
        audioRecorder.setAudioChannels(1);
        audioRecorder.setAudioSamplingRate(8000);
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        audioRecorder.setOutputFile(_sender.getFileDescriptor());
        
        try {
        	audioRecorder.prepare();  
        	audioRecorder.start();
        }
        catch(Exception e){
        	releaseMediaRecorder();
			Log.e(TAG, "not support recording");
			ret = false;
		}
        
		return ret;
	}
	
	private boolean initLocalSocket(){
		boolean ret = true;
		try{		
			releaseLocalSocket();
			
			// The receiver connects to this named server and accept hands back the peer end,
			// giving a connected pair inside the process: the recorder writes into _sender and
			// reads come from _inputStream on _receiver.
			_localserver = new LocalServerSocket("amrAudioServer");
			
			_receiver = new LocalSocket();
            _receiver.connect(new LocalSocketAddress("amrAudioServer"));
            _receiver.setReceiveBufferSize(1024);
            _receiver.setSendBufferSize(1024); 
            _inputStream = new DataInputStream(_receiver.getInputStream());

            _sender = _localserver.accept();
            _sender.setReceiveBufferSize(1024);
            _sender.setSendBufferSize(1024);
                    
		}catch(IOException ex){
			ret = false;
			Log.e(TAG, ex.toString());			
		}
		return ret;
	}
	
	private void releaseAll(){
		releaseMediaRecorder();
		releaseLocalSocket();
		// Dropping the shared reference makes the next getInstance build a fresh encoder; callers
		// still holding this object keep a torn-down one.
		amrAudioEncoder = null;		
	}
	
	private void releaseLocalSocket(){
		try{
			if(null != _sender)
				_sender.close();
	        if(null != _receiver)
	        	_receiver.close();
	        if(null != _localserver)
	        	_localserver.close();
		}
		catch(IOException ex){			
			Log.e(TAG, ex.toString());
		}
		
		_sender = null;
		
		// Sockets are closed before the lock is taken; the stream and receiver fields are cleared
		// only under the lock, so a running recordAudio never sees them vanish mid-call.
		_recLock.lock();
		
		_inputStream = null;
		_receiver = null;
		
		_recLock.unlock();
		
		_localserver = null;
	}
	
	private void releaseMediaRecorder(){
        try{
        	if (null != audioRecorder) {
        		if(_isAudioRecording){
	        		audioRecorder.stop();
	        		_isAudioRecording = false;
        		}
	            audioRecorder.reset();
	            audioRecorder.release();
	            audioRecorder = null;        
	         }
        }
        catch(Exception ex){
        	Log.e(TAG, ex.toString());
        }
	}
	
	private void skipAmrHeader(){
		final byte[] amrHeader = { (byte) '#', (byte) '!', (byte) 'A',
				(byte) 'M', (byte) 'R', (byte) '\n' };
		// matchAmrHead counts header bytes matched in order: a header byte in the expected
		// position advances it, one out of place resets it to 0, and bytes not in the header leave
		// it unchanged. Reading "#!AMR\n" steps it from 1 to 6 and stops; a read error ends the
		// loop with only a log entry.
		int matchAmrHead = 0;	
		
		byte flag=0;
		try {
			while (true) {
				flag = _inputStream.readByte();
				if(-1 == flag){
					break;
				}	
				if (amrHeader[0] == flag) {
					if (0==matchAmrHead) {
						matchAmrHead = 1;
					} else {
						matchAmrHead = 0;
					}
				} else if(amrHeader[1] == flag){
					if (1==matchAmrHead) {
						matchAmrHead = 2;
					} else {
						matchAmrHead = 0;
					}
				} else if(amrHeader[2] == flag){
					if (2==matchAmrHead) {
						matchAmrHead = 3;
					} else {
						matchAmrHead = 0;
					}
				} else if(amrHeader[3] == flag){
					if (3==matchAmrHead) {
						matchAmrHead = 4;
					} else {
						matchAmrHead = 0;
					}
				} else if(amrHeader[4] == flag){
					if (4==matchAmrHead) {
						matchAmrHead = 5;
					} else {
						matchAmrHead = 0;
					}
				} else if(amrHeader[5] == flag){
					if (5==matchAmrHead) {
						matchAmrHead = 6;
					} else {
						matchAmrHead = 0;
					}
				}
				
				if(6 == matchAmrHead){
					Log.d(TAG, "skip amr header ok");
					break;
				}
				
			}
		} catch (Exception ex) {
			Log.e(TAG,"read mdat error...");
		}
		
	}
	
	public boolean isAudioRecording(){
		Log.d(TAG, "isAudioRecording:" + _isAudioRecording);
		return _isAudioRecording;
	}
	
	/**
	 * get one buffer(40ms) amr data
	 */
	private final int[] BLOCK_SIZE = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Returns -1 when not recording, 0 when two whole frames could not be read, and otherwise the
	 * byte count from index 0 of the scratch array to the last frame byte. Bits 3-6 of each
	 * frame's header byte give a type; types 0-7 index BLOCK_SIZE for the data length that
	 * follows. Example: header byte 0x3C gives type 7 and 31 bytes, so two such frames end the
	 * count at 15 + 31 + 31 = 77.
	 */
	public int recordAudio(){
		Log.d(TAG, "recordAudio start");
		// 	RECORD AUDIO:
		if(!_isAudioRecording){
			Log.e(TAG, "not recording");
			return -1;
		}
		
		_recLock.lock();
		
		int recBufLen = 0;
		try{		
			_recBuffer.rewind();
			// record one buffer
			int bytesread = 0, frameCount = 0;
			
			int len = -1;
			bytesread = 0;
			frameCount = 0;
						
			// byte 12: CMR, bytes 13-14: one TOC entry per frame, frame data from byte 15
			_tempBufRec[12] = (byte) 0xF0;
			
			recBufLen = 15;
			int tocPos = 13;
			
			Log.d(TAG, "recordAudio header size:" + recBufLen);

			while(true){
				if (frameCount >= SEND_FRAME_COUNT) {
					break;
				}
				bytesread = 0;
				while(true){
					if(bytesread == 1){
						break;
					}
					if(!_isAudioRecording){
						break;
					}						
					// A -1 from the stream is treated as no data yet: the loop sleeps 100 ms and
					// retries until a byte arrives or recording stops.
					bytesread = _inputStream.read(_tempBufRec, tocPos, 1);
					if(bytesread == -1){
						bytesread = 0;
						Thread.sleep(100);
					}
				}
				
				if(bytesread != 1){
					Log.d(TAG, "recordAudio error 1");
					recBufLen = 0;
					break;
					
				}
				int f = 0xF & (_tempBufRec[tocPos] >> 3);
				if (f < 0 || f > 7) {
					recBufLen = 0;
					Log.e(TAG, "record audio error 2");
					break;
				}
				if(frameCount != 1){
					_tempBufRec[tocPos] |= (1 << 7);
				}else{
					_tempBufRec[tocPos] &= 0x7F;
				}
				
				tocPos++;
				len = BLOCK_SIZE[f];
				
				bytesread = 0;
				while(true){
					if(bytesread == len){
						break;
					}
					if(!_isAudioRecording){
						break;
					}
					
					int reads = _inputStream.read(_tempBufRec, recBufLen + bytesread, len - bytesread);
					if(reads == -1){
						Thread.sleep(100);
					}else{
						bytesread += reads;
					}							
				}
				
				if(bytesread != len){
					Log.d(TAG, "recordAudio error 3");
					recBufLen = 0;
					break;					
				}
				
				Log.d(TAG, "blockInex:"+f + ",frameLength:" + len);
				recBufLen += len;
				frameCount++;
			}
						
			// Reached when a loop ended early because recording stopped or a read failed; partial
			// data is discarded.
			if(frameCount != SEND_FRAME_COUNT){
				recBufLen = 0;
				return 0;
			}
			Log.d(TAG, "recordAudio size:" + recBufLen);	
			try{
				// After the rewind the whole 320-byte scratch array is copied, not just recBufLen
				// bytes, so the buffer's position ends at its capacity.
				_recBuffer.put(_tempBufRec);
			}catch(Exception ex){
				Log.e(TAG, ex.toString());
			}
							
		}catch(Exception ex){
			recBufLen = 0;
			Log.e(TAG, ex.toString());
		}
		finally{
			_recLock.unlock();
		}
				
		return recBufLen;
	}
		
	public void start(){
		if(_isAudioRecording){
			Log.d(TAG, "recording is already started");
			return;
		}

		// Sockets come first because the recorder writes to _sender's descriptor; either failure
		// tears everything down, including the shared instance.
		if(!initLocalSocket()){
			Log.d(TAG, "init local socket failed");
			releaseAll();
			return;
		}
        
        if(!initAudioRecorder()){
        	Log.d(TAG, "init encoder failed");
        	releaseAll();
        	return;
        }

        // The flag is raised before skipAmrHeader, which blocks on the stream until the header is
        // seen or a read fails.
        _isAudioRecording = true;
        
        skipAmrHeader();
        
        Log.d(TAG, "start ok.");
        return;
	}	

	public void stop(){
		releaseAll();

        if(_isAudioRecording){
           _isAudioRecording = false;
        }
                	
        Log.d(TAG, "stop ok");
	}
		
}
