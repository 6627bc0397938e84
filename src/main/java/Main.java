/*
 * Runs the MIDlet lifecycle and the game loop. On first start, startApp creates the canvas, the
 * GameScreen engine and one worker thread; on later starts it only resumes the engine. The worker
 * waits until the canvas is really shown, loads settings and resources, then updates and repaints
 * about every 40 ms until running is cleared. After that it destroys the app, and the destroy
 * cleanup runs at most once.
 */
import javax.microedition.lcdui.Display;

public final class Main extends BaseMidlet implements Runnable {
   public static boolean running;
   public static Main instance;
   public static GameScreen engine;
   private static Thread gameThread;
   public static MainCanvas canvas;
   private static long lastFrameTime;
   /**
    * Separates the first launch from a resume; destroyApp also skips cleanup while it is still
    * true, since nothing has been created yet.
    */
   private static boolean firstStart = true;
   public static boolean isLoaded = false;
   public static String[] localeCodes;
   public static String[] languageNameKeys;
   public static int languageIndex = -1;
   public static int languageCount;
   public static String appVersion;
   public static boolean destroyed;

   public Main() {
      instance = this;
   }

   protected final void tickCanvas() {
      try {
         canvas.refresh();
      } catch (Exception e) {
      }

   }

   protected final void startApp() {
      if(firstStart) {
         firstStart = false;
         canvas = new MainCanvas();
         engine = new GameScreen();
         gameThread = new Thread(this);
         gameThread.start();
         MainCanvas.showDisplay(canvas);
      } else {
         engine.onResume();
      }

      running = true;
   }

   protected final void pauseApp() {
      if(!GameScreen.appDestroyed) {
         GameScreen.quit();
         this.notifyPaused();
      }

   }

   /**
    * Cleanup is guarded by appDestroyed so it runs once, but notifyDestroyed is reached on every
    * call.
    */
   protected final void destroyApp(boolean unconditional) {
      if(!GameScreen.appDestroyed && !firstStart) {
         GameScreen.appDestroyed = true;
         running = false;
         destroyed = true;
         Display.getDisplay(this).setCurrent(null);
         GameScreen.releaseMusic();
         LevelLoader.unload();
         MathUtil.release();
      }

      this.notifyDestroyed();
   }

   public final void run() {
      // Polls every 100 ms until startApp has set running and the display has some current
      // displayable.
      while(!running || Display.getDisplay(this).getCurrent() == null) {
         MathUtil.sleep(100L);
      }

      Thread.yield();

      // Repaints every 15 ms until the canvas itself is current, so the width and height read next
      // are the real screen size.
      do {
         canvas.refresh();
         MathUtil.sleep(15L);
      } while(Display.getDisplay(instance).getCurrent() != canvas);

      MathUtil.sleep(100L);
      MainCanvas.screenWidth = canvas.getWidth();
      MainCanvas.screenHeight = canvas.getHeight();

      try {
         // A failure while loading is printed, and the loop still starts.
         try {
            engine.loadSettings();
            engine.loadResources();
            engine.prepareStart();
         } catch (Exception e) {
            e.printStackTrace();
         }

         lastFrameTime = System.currentTimeMillis();

         while(running) {
            try {
               engine.update();
            } catch (Exception e) {
               e.printStackTrace();
            }

            if(!running) {
               break;
            }

            Thread.yield();
            canvas.refresh();

            // Aims at a 40 ms frame: if 32 ms passed since lastFrameTime, it sleeps 8 ms. The
            // sleep never drops below 5 ms, so even an overrunning frame yields time.
            long delay = 40L - (System.currentTimeMillis() - lastFrameTime);
            if(delay < 5L) {
               delay = 5L;
            }

            try {
               Thread.sleep(delay);
            } catch (InterruptedException e) {
            }

            // A gap of over 3 s between frames clears held keys, and on screen 5 it builds the
            // pause menu and switches to screen 33.
            if(System.currentTimeMillis() - lastFrameTime > 3000L) {
               KeyState.resetKeys();
               if(GameScreen.screenId == 5) {
                  GameScreen.buildPauseMenu();
                  GameScreen.screenId = 33;
               }
            }

            lastFrameTime = System.currentTimeMillis();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Reached once running turns false; it is skipped if the app was already destroyed.
      if(!GameScreen.appDestroyed) {
         this.destroyApp(true);
      }

   }
}
