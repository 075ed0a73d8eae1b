/*
 * Runs native processing on the GL thread in on-demand render mode, with a background timer thread
 * setting the pace instead of onDrawFrame. Each tick, the timer thread queues a task onto the GL
 * thread and then waits on timerSyncKey until that task calls process() and notifies it. Pause and
 * resume move rendererState through 0 (paused), 1 (resume pending), 2 (native resumed) and 3
 * (fully resumed), using helper threads that poll every 300 ms. onPause blocks until
 * onSurfaceCreated has set isRendererInit.
 */
package com.daldavel.wrapper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WrapperDirtyRenderer extends WrapperRenderer {
	
	/**
	 * Static monitor shared by the timer thread and the GL-thread tasks of every instance.
	 */
	private static final Object timerSyncKey = new Object();
	/**
	 * Set under the lock just before the timer thread waits; GL tasks poll it before notifying, so
	 * by the time they take the lock the wait has begun and the notify is not lost.
	 */
	private static volatile boolean isTimerThreadWait = false;
	
	private Thread timerThread = new Thread() {
		
		@Override
		public void run() {
			while (true)
			{
				// While paused, the timer thread exits if isFinish is set, otherwise it parks
				// until the task queued by onResumeClet wakes it.
				if(isPaused)
				{
					if(isFinish)
					{
						return;
					}
					synchronized (timerSyncKey) {
						try {
							isTimerThreadWait = true;
							timerSyncKey.wait();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				// One tick: process() runs on the GL thread, and the timer thread waits for its
				// notify, so only one tick is in flight at a time, followed by a 5 ms gap.
				wrapperView.queueEvent( new Runnable() {
					@Override
					public void run() {
						// wait until the timer thread is parked on timerSyncKey before waking it
						while(!isTimerThreadWait) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						synchronized(timerSyncKey)
						{
							process();
			    		   	timerSyncKey.notify();
			    		   	isTimerThreadWait = false;
						}
					}
				});
				synchronized(timerSyncKey)
				{
					try {
						isTimerThreadWait = true;
						timerSyncKey.wait();
						Thread.sleep(5);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	};

	public WrapperDirtyRenderer(GLSurfaceView _wrapperView, WrapperActivity _activity) {
		super(_wrapperView, _activity);
		// Frames are drawn only when Flush calls requestRender.
		wrapperView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); 
	}

	@Override
	public void onPause()
	{
		// Polls every 300 ms until the surface has been created once.
		while (!isRendererInit) {
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (rendererState != 0) {
			// With texture store enabled, pending events are dropped, native pause runs on the GL
			// thread and touch input is detached; otherwise the renderer is destroyed.
			if (WrapperJinterface.GetTexStoreEnable()) {
				while(!wrapperEventHandler.isEventEmpty()) {
					wrapperEventHandler.getEvent();
				}
				wrapperView.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						onNativePause();
					}
				});
	
				isPaused = true;
				rendererState = 0;
				
				wrapperView.setOnTouchListener(null);
			}
			else {
				onDestroy();
			}
		}
	}
	
	@Override
	public void onResume() {
		wrapperView.setOnTouchListener(wrapperEventHandler);
		
		isRendererRestart = false;
		while(!wrapperEventHandler.isEventEmpty()) {
			wrapperEventHandler.getEvent();
		}
		if(isPaused) {
			// The delay thread checks every 300 ms and resumes once surface callbacks set
			// isRendererRestart, or at the seventh check (about 2.1 s) regardless; it aborts if
			// onPause resets the state to 0.
			rendererState = 1;
			Thread delayThread = new Thread() {
				@Override
				public void run() {
					for(int i=0; i<7; i++) {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (rendererState == 0) {
							break;
						}
						
						if(isRendererRestart || i >= 6) {
							wrapperView.queueEvent(new Runnable() {
								
								@Override
								public void run() {
									onNativeResume();
									rendererState = 2;
									processResumeClet();
								}
							});
							
							break;
						}
					}
				}
			};
			delayThread.start();
		}
	}
	
	@Override
	public void onResumeClet() {
		
		// Waits for state 2, then on the GL thread waits for the app to run, resumes native code,
		// sets state 3, clears isPaused and wakes the parked timer thread.
		if(isPaused)
		{
			Thread delayThread = new Thread() {
				@Override
				public void run() {
					while(true) {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(rendererState == 0) {
							break;
						}
						if(rendererState == 2) {
							wrapperView.queueEvent(new Runnable() {
								
								@Override
								public void run() {
									while(!wrapperData.isAppRunning()) {
										try {
											Thread.sleep(300);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									onNativeResumeClet();
									rendererState = 3;
									isPaused = false;
									
			    					while(!isTimerThreadWait) {
										try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
			    					}
			    					synchronized(timerSyncKey)
			    					{
			    						timerSyncKey.notify();
					    		    	isTimerThreadWait = false;
			    					}
								}
							});
							break;
						}
					}
				}
			};
			
			delayThread.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Lets a pending resume delay thread proceed early.
		isRendererRestart = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		isRendererRestart = true;
		
		// The base setup and the timer start happen only on the first creation, since a Thread can
		// be started once.
		if(!isRendererInit) {
			super.onSurfaceCreated(gl, config);
			timerThread.start();
			isRendererInit = true;
		}

	}
	
	@Override
	public void Flush() {
		wrapperView.requestRender();
	}
}
