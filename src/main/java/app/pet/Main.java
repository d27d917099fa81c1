/*
 * Starts the application as a MIDlet. The constructor publishes the instance, Game and Display in
 * statics, then startApp chooses between the menu and a saved stage and starts the background
 * music. showMenu and showCanvas each put a GameCanvas on screen and start its thread, clearing
 * the other reference; pause and destroy stop the canvas thread.
 */
package app.pet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {
	public static Main instance;
	public static GameCanvas canvas; 
	public static GameCanvas menu;
	public static Display display;
	public static Game game;
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		Resources.release();
		if (canvas != null) { // 判断 Canvas 是否存在
	        canvas.stopThread(); // 停止线程的实现
	    }
	}

	protected void pauseApp() {
		if (canvas != null) { // 判断 Canvas 是否存在
	        canvas.stopThread(); // 停止线程的实现
	    }
	}

	/**
	 * A zero start type or a stored stage of -1 opens the menu; otherwise the stored stage goes
	 * into Config.stage before the game canvas starts.
	 */
	protected void startApp() {
		RecordStore   rs=new RecordStore();
		if (rs.readInt("starType")==0) { //获取启动类型
			showMenu();
		} else if(rs.readStage()==-1){
				showMenu();
		}else{
			Config.stage=rs.readStage();
			showCanvas();
		}

		// Music starts only when a volume is set; MusicPlayer.play also returns early at volume 0.
		if (Config.musicPlayer.volume!=0) {
			Config.musicPlayer.play(Config.musicPlayer.musicPath);
		}
	}

	private static void showMenu(){
		canvas = null;
		menu= new GameCanvas();

		// useFullStages selects stage 6; otherwise the game starts at stage 1.
		if(Main.useFullStages){
			game.setStage(6);
		}else{
			game.setStage(1);
		}
		

		display.setCurrent(menu);
        menu.startThread();
	}

	public static void showCanvas(){
		menu=null;
		// An existing canvas is reused, so its state carries over when startApp runs again.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
        display.setCurrent(canvas);
        canvas.startThread();

		System.out.println("memory:"+Runtime.getRuntime().freeMemory()/1024+"k");//打印当前可以用的RAM

	}
	/**
	 * Runs before startApp, which needs game and display to be set.
	 */
	public Main() {//一开始实例化自己，以及两个瞬间用到的东西
		instance=this;
		game=new Game();
		display = Display.getDisplay(this);
	}
	 /**
	  * Asks the platform to open a fixed web page; if no handler is found, the error is only
	  * logged.
	  */
	 public final void openWebsite() {
        	try {
        		this.platformRequest("http://portal.example/go/home");
        	} catch (ConnectionNotFoundException error) {
        		error.printStackTrace();
        	}
	 }
	public int volume=0;
	public static boolean useFullStages=true;
}
