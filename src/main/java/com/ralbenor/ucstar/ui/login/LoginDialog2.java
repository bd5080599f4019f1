/*
 * Builds and runs the borderless SWT login window, and also owns the process-level event loop: the
 * constructor seeds saved settings, builds every widget, opens the shell and then dispatches
 * events until the shared StartParam reports it is disposed, after which the JVM exits. The
 * account and password fields keep the login and password fields in step through modify listeners,
 * and changeButtonOkState shows the OK button only while both hold real input. A click on OK
 * starts a GIF "waiting" animation that is composited around the round avatar, and the animation
 * is stopped again on failure or when the shell hides. Helper statics below resolve the document,
 * working and cache folders and name cached avatar files by an MD5 of their URL.
 * VisitorConference, loginUc and showLogin let the command-line helper drive the same window from
 * outside.
 */
package com.ralbenor.ucstar.ui.login;

import android.system.ErrnoException;
import android.system.Os;
import android.util.OSinfo;

import com.ralbenor.ucstar.client.InstanceControl;
import com.ralbenor.ucstar.conference.AnonymousConferenceDialog;
import com.ralbenor.ucstar.conference.ConferenceInterface;
import com.ralbenor.ucstar.conference.VisitorConferenceDialog;
import com.ralbenor.ucstar.config.preference.DefaultConfig;
import com.ralbenor.ucstar.config.preference.Preferences2;
import com.ralbenor.ucstar.main.activity.ServerSettingActivity2;
import com.ralbenor.ucstar.ui.UIHelper;
import com.ralbenor.ucstar.ui.UcImage;
import com.ralbenor.ucstar.ui.control.FlatButton;
import com.ralbenor.ucstar.ui.gif.fmsware.GifDecoder;
import com.ralbenor.ucstar.ui.window.UcShell;
import com.ralbenor.ucstar.utils.UrlHelper;
import com.ucstar.android.sdk.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import sun.awt.shell.ShellFolder;

/**
 * 登录窗口。
 */
public class LoginDialog2 {

    private Image image; // LoginDialog图片

    private String description; // LoginDialog提示信息

    private String login; // 登陆用户

    private String password; // 登陆用户密码

    /**
     * A null or empty list makes buildLogin use a free-text account field; otherwise a read-only
     * combo offers these entries.
     */
    private List<String> autorizedLogin; // 可选的登录帐号

    private boolean displayRememberPassword;
    private boolean rememberPassword; // 记住密码

    /**
     * Created in buildShell; every build step after it sizes and places widgets from this shell's
     * size, so it must exist first.
     */
    public Shell shell; // 登录窗口

    /**
     * Set to true once startParam.authenticate has returned without throwing, before the login
     * result is known.
     */
    private boolean returnedValue;

    private Button buttonOk; // 未使用

    /**
     * The login button. Its visibility doubles as the "both fields filled" flag that openShell and
     * loginUc test before clicking it programmatically.
     */
    private FlatButton OKButton;
    private Text pswText; // 密码输入框

    /**
     * The round avatar or the default logo, drawn centred at headPosY. The account field replaces
     * and disposes it when the account changes, and the close button disposes it.
     */
    private Image logoImg;

    private final int headPosY = 100; // 头像y轴

    private final int headDiameter = 96; // 头像直径

    // 动画效果
    private Display display;
    /**
     * GC on the shell itself, created in buildWait; both animation paths paint frames straight
     * onto the window through it.
     */
    private GC shellGC;
    /**
     * Keeps the GIF's logical screen size and repeatCount after loading; the frames themselves
     * live in imageDataArray.
     */
    private ImageLoader loader;
    /**
     * After buildWait each entry is a full composited frame, already resized, rather than the raw
     * GIF sub-image.
     */
    private ImageData[] imageDataArray;
    /**
     * With a 300-pixel-wide shell and a 96-pixel logo this is (300 - 96) / 2 = 102.
     */
    private int x; // 头像x坐标

    /**
     * Read after buildWait sets the shell to white; used to fill the offscreen canvas and to draw
     * the ring that hides the jagged circle edge.
     */
    private Color shellBackground;
    /**
     * Static, so one waiting thread is shared by every instance; createWaitThread only constructs
     * it.
     */
    static Thread animateThread;
    /**
     * Shared scratch image for the frame being composited; each user disposes the previous one
     * before replacing it.
     */
    private Image tempimage;

    private final boolean useGIFBackground = false;

    /**
     * Non-null only while the timer-driven animation is scheduled; stopWait cancels it and sets it
     * back to null.
     */
    private AnimationWorker animationTimer;

    /**
     * Canvas of the GIF's logical screen size onto which buildWait composites frames; stopWait
     * disposes it.
     */
    Image offScreenImage;

    GC offScreenImageGC;

    /**
     * Index of the frame last shown. startWait does not reset it, so a restarted animation
     * continues from where it stopped.
     */
    private int imageDataIndex = 0;

    ImageData imageData;

    /**
     * Passes through the frames still allowed; startWait copies it from loader.repeatCount and the
     * worker decrements it after each last frame.
     */
    int repeatCount;
    /**
     * Context class loader captured at construction; buildButtons probes it for the conference
     * plugin class.
     */
    public ClassLoader classLoader;
    /**
     * Shared across instances; the constructor's loop runs until it is disposed, and it performs
     * the actual authentication for the OK button.
     */
    private static StartParam startParam = new StartParam();

    /**
     * Never returns normally: after building and opening the window it runs the SWT event loop
     * itself and finally calls System.exit.
     */
    public LoginDialog2() {
        this.classLoader = Thread.currentThread().getContextClassLoader();
        displayRememberPassword = true;
        Display display = Display.getDefault();
        // Exceptions thrown during event dispatch go to these consumers, which only print them, so
        // one failing listener does not end the loop below.
        display.setRuntimeExceptionHandler(new Consumer<RuntimeException>() {

            @Override
            public void accept(RuntimeException t) {
                t.printStackTrace();
            }
        });
        display.setErrorHandler(new Consumer<Error>() {

            @Override
            public void accept(Error t) {
                t.printStackTrace();
            }
        });
        // The saved server address is seeded from the default configuration only when nothing is
        // stored yet, and only with a non-empty default; the port follows the same rule.
        if (Preferences2.getServerIpToken() == null
                || Preferences2.getServerIpToken().equals("")) {
            String ip = DefaultConfig.GetValueByKey("ip");
            if (ip != null && !ip.equals("")) {
                Preferences2.saveServerIpToken(ip);
            }
        }
        if (Preferences2.getServerPortToken() == null
                || Preferences2.getServerPortToken().equals("")) {
            String port = DefaultConfig.GetValueByKey("port");
            if (port != null && !port.equals("")) {
                Preferences2.saveServerPortToken(port);
            }
        }
        // Saved account and password are loaded before open() so the fields built from them start
        // filled in.
        this.setLogin(Preferences2.getUserAccount());
        this.setPassword(Preferences2.getUserPassword());

        // Only the exact value "1" turns the helper's flag on; a missing key or any other value
        // turns it off.
        String onlyoneapp = DefaultConfig.GetValueByKey("onlyoneapp");
        if (onlyoneapp != null && onlyoneapp.equals("1"))
            commandLineHelper = new CommandLineHelper(this, true);
        else
            commandLineHelper = new CommandLineHelper(this, false);
        // The dialog is registered in the shared StartParam before the window opens.
        startParam.loginDlg = this;
        Shell shell = this.open();

        // The loop ends when startParam is disposed, not when the shell is; whenever
        // readAndDispatch finds no pending event, the optional looperCallback gets a turn.
        while (!startParam.isDisposed()) {
            if (!display.readAndDispatch()) {
                if (startParam.looperCallback != null) {
                    startParam.looperCallback.loop();

                }
            }

        }

        // The shell may already be gone, hence the check; System.exit then ends the process
        // whatever other threads are running.
        if (!shell.isDisposed())
            shell.dispose();
        System.exit(0);
    }

    /**
     * Builds every widget, then opens the shell, which may fire an automatic login at once.
     */
    public Shell open() {
        buildDialog();
        return openShell();
    }

    /**
     * buildShell must come first because every later step reads the shell's size; buildLogin and
     * buildPassword must precede buildButtons' clicks, and buildWait comes last since it needs
     * logoImg and resets the shell background to white.
     */
    private void buildDialog() {
        buildShell();
        buildAppName();
        minAndCloseButton();
        buildLogin();
        buildPassword();
        if (displayRememberPassword) {
            buildRememberPassword();
        }
        autoLogin();
        buildButtons();
        buildWait();
    }

    /**
     * Hands only the first command-line argument to the helper and returns its verdict, which
     * openShell uses to allow or block auto-login; with no arguments auto-login stays allowed.
     */
    private boolean checkCmdLine() {
        if (InstanceControl.args != null && InstanceControl.args.length > 0) {
            System.out.println("checkcmdline");
            return commandLineHelper.dealCmdLine(InstanceControl.args[0]);

        }

        return true;
    }

    /**
     * Loads the waiting GIF from the working directory and turns every frame into a
     * self-contained, resized image so the animation can later paint any frame on its own.
     */
    private void buildWait() {
        display = shell.getDisplay();
        shellGC = new GC(shell);
        shell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        shellBackground = shell.getBackground();

        //加载动画素材
        String fileName = System.getProperty("user.dir").replaceAll("\\\\", "/");
        // The working directory is URL-decoded as UTF-8 so %xx sequences in it become plain
        // characters before the file path is built.
        try {
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        fileName = fileName + "/assets/waiting.gif";
        loader = new ImageLoader();
        imageDataArray = loader.load(fileName);
        // Above 100 % zoom the frames are decoded again with GifDecoder; its delays are divided by
        // 10 to match SWT's delayTime in hundredths of a second, e.g. 100 becomes 10. The frame
        // count is assumed not to exceed the array SWT loaded.
        if (DPIUtil.getDeviceZoom() > 100) {
            GifDecoder decoder = new GifDecoder();

            int status = decoder.read(fileName);
            if (status == GifDecoder.STATUS_OK) {
                for (int i = 0; i < decoder.getFrameCount(); i++) {
                    BufferedImage bufferedImage = decoder.getFrame(i);
                    imageDataArray[i] = ImageUtils.convertToSWTEx(bufferedImage);
                    imageDataArray[i].delayTime = decoder.getDelay(i) / 10;
                }
            }
        }

        // The canvas starts filled with the shell background so transparent GIF pixels come out
        // white.
        offScreenImage = new Image(display, loader.logicalScreenWidth, loader.logicalScreenHeight);
        offScreenImageGC = new GC(offScreenImage);
        offScreenImageGC.setBackground(shellBackground);

        offScreenImageGC.fillRectangle(0, 0, loader.logicalScreenWidth, loader.logicalScreenHeight);

        // Every frame later gets this first frame's delay, so playback runs at a uniform speed.
        imageData = imageDataArray[imageDataIndex];
        int ms = imageData.delayTime;
        // Frames are scaled by zoom / 200: at 200 % zoom they keep their size, at 100 % they are
        // halved.
        float scaleFactor = DPIUtil.getDeviceZoom() / 200f;
        // Frames are drawn in order onto the same canvas, which is never cleared, and each
        // snapshot of the whole canvas replaces the raw frame, so later entries include earlier
        // pixels underneath.
        for (int i = 0; i < imageDataArray.length; i++) {
            imageData = imageDataArray[i];
            if (tempimage != null && !tempimage.isDisposed()) tempimage.dispose();
            tempimage = new Image(display, imageData);
            offScreenImageGC.drawImage(tempimage, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);
            imageDataArray[i] = ImageUtils.resize(offScreenImage.getImageData(), scaleFactor);
            imageDataArray[i].delayTime = ms;
        }
        // The horizontal position that centres the logo; both animation paths draw 9 pixels left
        // of it.
        this.x = (shell.getSize().x - logoImg.getImageData().width) / 2;
    }


    /**
     * 创建动画播放线程
     */
    public void createWaitThread() {
        // Builds the thread only for an animated GIF with more than one frame; this method
        // constructs it but does not start it.
        if (imageDataArray.length > 1) {
            animateThread = new Thread("waitAnimation") {
                public void run() {
                    // Uses its own canvas and GC rather than the fields, and the finally block
                    // releases them together with tempimage.
                    Image offScreenImage = new Image(display, loader.logicalScreenWidth, loader.logicalScreenHeight);
                    GC offScreenImageGC = new GC(offScreenImage);
                    offScreenImageGC.setBackground(shellBackground);

                    offScreenImageGC.fillRectangle(0, 0, loader.logicalScreenWidth, loader.logicalScreenHeight);
                    try {
                        int imageDataIndex = 0;
                        ImageData imageData = imageDataArray[imageDataIndex];
                        if ((tempimage != null) && !tempimage.isDisposed()) tempimage.dispose();
                        tempimage = new Image(display, imageData);
                        offScreenImageGC.drawImage(tempimage, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);
                        // Local copy of the loop count; zero in the loader means loop forever.
                        int repeatCount = loader.repeatCount;

                        // Same repeat rule as AnimationWorker: 0 loops forever, otherwise one count
                        // per pass through the frames.
                        while (loader.repeatCount == 0 || repeatCount > 0) {
                            // An interrupt checked here at the top of each pass, or one arriving
                            // during sleep, ends the thread.
                            if (Thread.interrupted()) {
                                System.out.println("已经是停止状态了，我要退出了");
                                return;
                            }
                            // Applies the GIF disposal rule of the frame just shown before drawing
                            // the next one: fill its area with the background, or draw the
                            // previous image back over it.
                            switch (imageData.disposalMethod) {
                                case SWT.DM_FILL_BACKGROUND:
                                    offScreenImageGC.setBackground(shellBackground);
                                    offScreenImageGC.fillRectangle(imageData.x, imageData.y, imageData.width, imageData.height);
                                    break;
                                case SWT.DM_FILL_PREVIOUS:
                                    offScreenImageGC.drawImage(tempimage, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);
                                    break;
                            }
                            // Wraps around, so after the last frame the first is shown again.
                            imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;
                            imageData = imageDataArray[imageDataIndex];
                            tempimage.dispose();
                            tempimage = new Image(display, imageData);
                            offScreenImageGC.drawImage(tempimage, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);

                            // The frame is scaled to 114 x 114, the avatar diameter plus 9 pixels
                            // on each side, to make room for the spinner around the avatar.
                            Image imageOrg = new Image(Display.getDefault(), offScreenImage.getImageData().scaledTo(headDiameter + 18, headDiameter + 18));
                            GC memGc = new GC(imageOrg);
                            memGc.setAntialias(SWT.ON);
                            Region region = new Region();
                            // Same clip circle as in AnimationWorker: radius 48 centred in the
                            // 114x114 frame.
                            region.add(circle(headDiameter / 2, (headDiameter + 18) / 2, (headDiameter + 18) / 2));
                            memGc.setClipping(region);
                            // The logo goes at 9,9 so it sits in the centre of the 114-pixel
                            // frame, matching the still logo when the frame is drawn at x - 9.
                            memGc.drawImage(logoImg, 9, 9);

                            memGc.setForeground(shellBackground);
                            memGc.setLineWidth(2);
                            // A 2-pixel ring in the background colour covers the jagged edge left
                            // by the polygon clip.
                            memGc.drawArc(9, 9, headDiameter, headDiameter, 0, 360);

                            memGc.dispose();
                            region.dispose();

                            // Offset by 9 in both directions so the logo inside the frame lands
                            // exactly on the still logo at x, headPosY.
                            shellGC.drawImage(imageOrg, x - 9, headPosY - 9);

                            try {
                                //显示动画
                                int ms = imageData.delayTime * 10;
                                if (ms < 20) ms += 30;
                                if (ms < 30) ms += 10;
                                Thread.sleep(ms);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                            // One pass is counted only after the last frame has been shown.
                            if (imageDataIndex == imageDataArray.length - 1)
                                repeatCount--;

                        }
                    } catch (SWTException ex) {
                        // Can happen when the widget has been disposed of; stop the animation.
                        ex.printStackTrace();
                        return;
                    } finally {
                        // Runs on every exit path, including interruption and SWT errors, so the
                        // thread's image resources are not left behind.
                        if ((offScreenImage != null) && !offScreenImage.isDisposed())
                            offScreenImage.dispose();
                        if ((offScreenImageGC != null) && !offScreenImageGC.isDisposed()) {
                            offScreenImageGC.dispose();
                        }
                        if ((tempimage != null) && !tempimage.isDisposed()) tempimage.dispose();
                    }
                }
            };
        }
    }

    /**
     * Returns a polygon of 4r + 2 points approximating a circle of radius r around the offset: the
     * first half walks x from -r to r below the centre, the second half is stored in reverse so it
     * returns along the top. For r = 2 the lower points are (-2,0), (-1,1), (0,2), (1,1), (2,0)
     * relative to the centre, then the mirrored upper points from (2,0) back to (-2,0).
     */
    private int[] circle(int r, int offsetX, int offsetY) {
        int[] polygon = new int[8 * r + 4];
        for (int i = 0; i < 2 * r + 1; i++) {
            int x = i - r;
            int y = (int) Math.sqrt(r * r - x * x);
            polygon[2 * i] = offsetX + x;
            polygon[2 * i + 1] = offsetY + y;
            polygon[8 * r - 2 * i + 2] = offsetX + x;
            polygon[8 * r - 2 * i + 3] = offsetY - y;
        }
        return polygon;
    }

    /**
     * Timer-driven animation that runs on the UI thread: each run paints one frame of the avatar
     * spinner and reschedules itself through display.timerExec until stop() is called or the timer
     * is cancelled. It shares imageDataIndex, repeatCount and shellGC with the dialog, so only one
     * worker should be active at a time.
     */
    private class AnimationWorker implements Runnable {

        /**
         * Checked at the start of each run; once set, the worker stops rescheduling itself.
         */
        private boolean bStop = false;
        /**
         * Milliseconds between frames; -1 makes run return at once without rescheduling.
         */
        private int interval;

        public AnimationWorker(int interval) {
            this.interval = interval;
        }

        /**
         * Only sets the flag; stopWait also cancels the pending timer so no further run happens.
         */
        public void stop() {
            bStop = true;
        }

        public void run() {
            if (bStop == true)
                return;
            if (interval == -1)
                return;
            // 窗口隐藏时只重新计时，不描画
            if (shell != null && !shell.isDisposed() && !shell.isVisible()) {
                display.timerExec(interval, this);
                return;
            }
            try {
                // Once the repeat count is used up nothing is drawn, but the timer keeps
                // rescheduling until stopped.
                if (loader.repeatCount == 0 || repeatCount > 0) {
                    imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;

                    imageData = imageDataArray[imageDataIndex];

                    Image imageOrg = new Image(Display.getDefault(), new UIHelper.AutoScaleImageDataProvider(null, imageData, DPIUtil.getDeviceZoom()));
                    GC memGc = new GC(imageOrg);
                    memGc.setAntialias(SWT.ON);
                    Region region = new Region();
                    // Same 48-pixel circle around the centre of the 114-pixel frame as the thread
                    // version, so both paths produce identical output.
                    region.add(circle(headDiameter / 2, (18 + headDiameter) / 2, (18 + headDiameter) / 2));
                    memGc.setClipping(region);
                    if (logoImg != null && !logoImg.isDisposed()) memGc.drawImage(logoImg, 9, 9);
                    memGc.setForeground(shellBackground);
                    memGc.setLineWidth(2);
                    memGc.drawArc(9, 9, headDiameter, headDiameter, 0, 360);

                    memGc.dispose();
                    region.dispose();

                    // The scaled image is disposed right after painting, since a new one is built
                    // every frame.
                    shellGC.drawImage(imageOrg, x - 9, headPosY - 9);
                    imageOrg.dispose();
                    if (imageDataIndex == imageDataArray.length - 1)
                        repeatCount--;

                }

            } catch (SWTException ex) {
                // Can happen when the widget has been disposed of.
                ex.printStackTrace();
            }
            // Rescheduling at the end makes the worker a repeating timer; an SWTException above is
            // logged and the next frame is still scheduled.
            display.timerExec(interval, this);
        }
    }

    /**
     * Starts the timer-driven animation from the current frame, restoring the full repeat count
     * each time.
     */
    private void startWait() {
        imageData = imageDataArray[imageDataIndex];
        repeatCount = loader.repeatCount;
        // Same conversion as in the thread: hundredths to milliseconds, raised to at least 30 ms,
        // e.g. a delay of 4 gives 40 ms.
        int ms = imageData.delayTime * 10;
        if (ms < 20) ms += 30;
        if (ms < 30) ms += 10;
        animationTimer = new AnimationWorker(ms);
        // The first frame is shown only after one interval; until then the still logo remains
        // visible.
        display.timerExec(ms, animationTimer);
    }

    /**
     * Stops the animation and paints the still avatar back over the last animation frame; called
     * on login failure, on errors and when the shell hides.
     */
    private void stopWait() {
        if (animationTimer != null) {
            animationTimer.stop();
            // A negative delay cancels the pending timerExec for this runnable, so no frame is
            // drawn after the stop.
            display.timerExec(-1, animationTimer);
            animationTimer = null;
            if ((offScreenImage != null) && !offScreenImage.isDisposed())
                offScreenImage.dispose();
            if ((offScreenImageGC != null) && !offScreenImageGC.isDisposed()) {
                offScreenImageGC.dispose();
            }
            if (tempimage != null && !tempimage.isDisposed()) tempimage.dispose();
        }
        // Clears a 116-pixel square around the avatar with the GC's background, covering the
        // 114-pixel animation frame, then redraws the logo. With a 300-pixel shell and 96-pixel
        // logo the square starts at 92, 90.
        if (logoImg != null && !logoImg.isDisposed()) {
            GC gc = new GC(shell);
            int x = (shell.getSize().x - logoImg.getImageData().width) / 2;
            gc.fillRectangle(x - 10, headPosY - 10, headDiameter + 20, headDiameter + 20);
            gc.drawImage(logoImg, x, headPosY);
            gc.dispose();
        } else {
            shell.redraw();
        }
    }

    //app 名称
    private void buildAppName() {
        Label appName = new Label(shell, SWT.NONE);
        // The font is created per call and never disposed here.
        Font font = new Font(Display.getCurrent(), "微软雅黑", 11, SWT.NONE);
        appName.setFont(font);
        appName.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        String name = DefaultConfig.GetValueByKey("appname");
        if (name != null)
            appName.setText(name);
        else
            appName.setText("UcSTAR");

        // The label is sized to the measured text width plus 10 pixels so the name is not cut off.
        GC gc = new GC(appName);

        int textwidth = gc.stringExtent(appName.getText()).x;
        gc.dispose();
        appName.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TRANSPARENT | SWT.NONE));

        // Placed at the top left, inside the 44-pixel blue header painted in buildShell.
        appName.setBounds(16, 12, textwidth + 10, 24);

    }

    //最小化，关闭按钮
    private void minAndCloseButton() {
        //minimize button
        final FlatButton min_button = new FlatButton(shell, SWT.NONE);
        // Normal and hover background are the same header blue, so only the icon swap signals
        // hover.
        min_button.setBackgroundColor(new Color(Display.getCurrent(), 84, 173, 251));
        min_button.setMouseOverColor(new Color(Display.getCurrent(), 84, 173, 251));
        Image minImageExit = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/min_model_shell.png");
        Image minImageHover = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/min_model_shell_hover.png");
        min_button.setImage(minImageExit);
        min_button.setToolTipText("最小化");

        // Making the shell visible first lets a hidden window be minimised to the taskbar rather
        // than staying hidden.
        min_button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // 最小化
                shell.setVisible(true);
                shell.setMinimized(true);
                shell.setActive();

            }
        });
        imageExchange(min_button, minImageHover, minImageExit);

        //close button
        final FlatButton close_button = new FlatButton(shell, SWT.NONE);
        close_button.setBackgroundColor(new Color(Display.getCurrent(), 84, 173, 251));
        close_button.setMouseOverColor(new Color(Display.getCurrent(), 84, 173, 251));
        Image closeImageExit = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/close_model_shell.png");
        Image closeImageHover = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/close_model_shell_hover.png");
        close_button.setImage(closeImageExit);
        close_button.setToolTipText("关闭");
        // Closing the login window ends the whole process: the logo is released, the shell
        // disposed and the JVM exited.
        close_button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                shell.setVisible(false);
                if (!(logoImg == null || logoImg.isDisposed())) {
                    logoImg.dispose();
                    logoImg = null;
                }
                shell.dispose();
                System.exit(0);
            }
        });
        imageExchange(close_button, closeImageHover, closeImageExit);

        // Positions are measured from the right edge: in a 300-pixel shell the close button sits
        // at 268 and minimise 28 pixels further left at 240.
        close_button.setBounds(shell.getSize().x - 32, 8, 16, 21);
        min_button.setBounds(shell.getSize().x - 32 - 28, 8, 16, 21);
    }

    /**
     * Swaps a button's icon on hover and restores it on exit; nothing happens on enter, so the
     * hover icon appears only after the pointer rests.
     */
    private void imageExchange(final FlatButton button, final Image hoverImage, final Image exitImage) {
        button.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseHover(MouseEvent e) {
                button.setImage(hoverImage);
            }

            @Override
            public void mouseExit(MouseEvent e) {
                button.setImage(exitImage);
            }

            @Override
            public void mouseEnter(MouseEvent e) {
            }

        });

    }

    /**
     * Converts an AWT image by writing it as JPEG to memory and reading that back as SWT
     * ImageData, so any alpha channel is lost. Returns null if the encoding fails.
     */
    private static ImageData AWTImg2SWTImg(BufferedImage base) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(base, "jpeg", out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = out.toByteArray();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ImageData id = new ImageData(in);

        try {
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns {@link File} of cached image in the cache directory.
     *
     * @param imageUri Original image URI
     * @return Cached image file or null if image isn't cached
     */
    public File getCachedImage(String imageUri) {
        // The cached file's name is the base-36 MD5 of the URI from generate, inside the cache
        // folder that getCacheDirectory resolves.
        File cacheDir = getCacheDirectory();
        String fileName = generate(imageUri);
        File file = new File(cacheDir, fileName);
        if (file.exists()) {
            return file.getAbsoluteFile();
        }
        return null;
    }

    /**
     * Prefers external storage; see getCacheDirectory(boolean) for the fallback order.
     */
    public static File getCacheDirectory() {
        return getCacheDirectory(true);
    }

    /**
     * Checks the first external folder, which always returns "unknown" through the overload below.
     */
    public static String getExternalStorageState() {
        File externalDir = getExternalDirs()[0];
        return getExternalStorageState(externalDir);
    }

    /**
     * A single entry: the program's folder resolved by getExternalDir.
     */
    public static File[] getExternalDirs() {
        File[] files = new File[1];
        files[0] = new File(getExternalDir("UcSTAR Files/"));
        return files;
    }

    /**
     * 绝对路径原样返回，"./" 开头的路径相对工作目录，其余相对"我的文档"目录
     */
    public static String getExternalDir(String path) {
        // For a null or blank path getMyDocument is called but its result is not used, and the
        // code below still reads path.
        if (path == null || path.trim().length() == 0) {
            getMyDocument();
        }
        String externalPath;
        // && binds tighter than ||, so a path counts as absolute when it starts with "/" off
        // Windows, or contains ":" on Windows. On Windows a path starting with "/" therefore falls
        // through to be appended to the documents folder.
        if (!OSinfo.isWindows() && path.startsWith("/") || OSinfo.isWindows() && path.indexOf(":") != -1) {
            externalPath = path;
        } else if (path.startsWith("./")) {
            externalPath = getWorkDir() + path.substring(1);
        } else if (path.startsWith("/")) {
            externalPath = getMyDocument() + path;
        } else {
            externalPath = getMyDocument() + "/" + path;
        }
        return externalPath;
    }

    /**
     * On Windows the shell's default file-chooser folder is used; elsewhere the user's home
     * directory.
     */
    private static String getMyDocument() {
        if (OSinfo.isWindows()) {
            File f = (File) ShellFolder.get("fileChooserDefaultFolder");
            return f.getAbsolutePath();
        }
        return System.getProperty("user.home");
    }

    /**
     * Same normalisation as in buildWait: backslashes become slashes and the path is URL-decoded
     * as UTF-8.
     */
    public static String getWorkDir() {
        String sWorkDir = System.getProperty("user.dir").replaceAll("\\\\", "/");
        try {
            sWorkDir = URLDecoder.decode(sWorkDir, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sWorkDir;
    }

    /**
     * Returns "unknown" for every path, so the "mounted" test in getCacheDirectory does not pass
     * with this code.
     */
    public static String getExternalStorageState(File path) {
        return "unknown";
    }

    /**
     * @param preferExternal Whether prefer external location for cache
     * @return Cache directory on external storage if {@code preferExternal ==
     * true} and external storage is mounted and permission is granted.<br />
     * Otherwise - cache directory on internal storage returned.
     */
    public static File getCacheDirectory(boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        // Either error while probing storage is treated as an empty state, which then also fails
        // the "mounted" test.
        try {
            externalStorageState = getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        } catch (IncompatibleClassChangeError e) {
            externalStorageState = "";
        }
        // The external cache is chosen only when requested, reported mounted and permitted;
        // otherwise the next fallback applies.
        if (preferExternal && "mounted".equals(externalStorageState) && hasExternalStoragePermission()) {
            appCacheDir = getExternalCacheDir();
        }
        // Fallback order: external cache, then the cache folder under the program's data
        // directory, then a fixed path, so the result is never null.
        if (appCacheDir == null) {
            appCacheDir = getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/com.ralbenor.ucstar/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Returns the "cache" directory inside the data directory, creating it if needed.
     *
     * @return Cache {@link File directory}, or null if it could not be created.
     */
    public static File getCacheDir() {
        synchronized (new Object()) {
            // The data directory is the program's folder from getExternalDir, so the cache is its
            // "cache" subfolder.
            File mCacheDir = new File(getDataDirFile(), "cache");
            return createFilesDirLocked(mCacheDir);
        }
    }

    private static File getDataDirFile() {
        return new File(getExternalDir("UcSTAR Files/"));
    }

    /**
     * Creates the folder if needed and returns it, or null when it cannot be created and still
     * does not exist.
     */
    private static File createFilesDirLocked(File file) {
        if (!file.exists()) {
            // mkdirs also creates missing parents; a failed call is re-checked because another
            // process may have created the folder meanwhile.
            if (!file.mkdirs()) {
                if (file.exists()) {
                    // spurious failure; probably racing with another process
                    return file;
                }
                return null;
            }
            // Permissions are applied only to a folder created just now; the result code is
            // ignored, so a failed chmod still returns the folder.
            setPermissions(file.getPath(),
                    505,//0771
                    -1, -1);
        }
        return file;
    }

    /**
     * Modifies permissions on a file.
     *
     * @param path The path of the file whose permissions should change.
     * @param mode The permissions to grant, from {@code S_*} constants.
     * @param uid  The owner of the file (or -1 to ignore).
     * @param gid  The group of the file (or -1 to ignore).
     * @return Returns 0 on success or an {@code errno} error number.
     */
    public static int setPermissions(String path, int mode, int uid, int gid) {
        try {
            // chmod always runs; a failure returns its errno at once and skips chown.
            Os.chmod(path, mode);
        } catch (ErrnoException e) {
            return e.errno;
        }
        // With uid and gid both -1, as createFilesDirLocked passes, ownership is left untouched.
        if (uid >= 0 || gid >= 0) {
            try {
                Os.chown(path, uid, gid);
            } catch (ErrnoException e) {
                return e.errno;
            }
        }
        return 0;
    }

    /**
     * Zero means granted; checkCallingOrSelfPermission returns 0 for every permission, so this is
     * always true.
     */
    private static boolean hasExternalStoragePermission() {
        int perm = LoginDialog2.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == 0;
    }

    public static int checkCallingOrSelfPermission(String permission) {
        return 0;
    }

    /**
     * Builds Android/data/<package>/cache under the external storage folder, creating it with a
     * .nomedia marker; returns null if the folders cannot be made.
     */
    private static File getExternalCacheDir() {

        File dataDir = new File(new File(getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, "com.ralbenor.ucstar"), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
            // The marker file is best effort; failing to create it is ignored and the folder is
            // still returned.
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
            }
        }
        return appCacheDir;
    }

    /**
     * Returns the primary external storage directory, the first of {@link #getExternalDirs()}.
     */
    public static File getExternalStorageDirectory() {
        return getExternalDirs()[0];
    }

    /**
     * Turns a URI into a file name: its MD5 as a positive BigInteger in base 36, at most 25
     * characters for the 16-byte hash. The URI bytes use the platform's default charset.
     */
    public String generate(String imageUri) {
        byte[] md5 = getMD5(imageUri.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }

    /**
     * MD5 is one of the digests every Java platform must provide, so the empty catch is not
     * expected to run.
     */
    private byte[] getMD5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return hash;
    }

    //描画
    private void buildShell() {
        // The window has no trim, so the close, minimise and drag behaviour are provided by this
        // class.
        shell = new UcShell().creatShell(SWT.NO_TRIM | SWT.MIN);

        shell.setImage(new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/logo.ico"));

        //background image
        final Image img = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/login_bg_w.png");
        // The default logo is loaded first and stays in use unless a cached avatar for the saved
        // account is found.
        logoImg = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/about_logo.png");

        if (!(login == null || login.length() == 0)) {
            // Avatar URLs are the synced-head base URL plus "?imgfile=<account>.jpeg"; the cache
            // file name is derived from this whole string.
            String imageUri = Preferences2.getString("urlsynchead") + "?imgfile=" + login + ".jpeg";
            File file = getCachedImage(imageUri);
            if (file != null) {
                try {
                    ImageData avatarData = new ImageData(file.getAbsolutePath());
                    // Any error reading the cached file is logged and the default logo is kept.
                    logoImg = drawCircleImage(avatarData, headDiameter, headDiameter, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }


        // Each resize rebuilds the whole background image and window shape; setSize below fires
        // this before the shell opens.
        shell.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Rectangle rect = shell.getClientArea();
                ImageData imgData = img.getImageData();
                Image newImage = new Image(Display.getDefault(), imgData);

                GC memGc = new GC(newImage);

                // The copy of the background image is painted over entirely: white first, then a
                // 44-pixel blue header across the client width.
                memGc.setBackground(new Color(Display.getCurrent(), 255, 255, 255));
                memGc.fillRectangle(newImage.getBounds());

                memGc.setBackground(new Color(Display.getCurrent(), 84, 173, 251));
                memGc.fillRectangle(0, 0, rect.width, 44);

                memGc.setForeground(new Color(Display.getCurrent(), 235, 235, 235));
                memGc.setLineWidth(1);
                // Separator lines under the account and password fields: with the defaults they
                // run from x 30 to 270 at y 302 and y 344.
                memGc.drawLine((shell.getSize().x - EDITOR_WIDTH) / 2, ACCOUNT_Y + EDITOR_HEIGHT, (shell.getSize().x + EDITOR_WIDTH) / 2, ACCOUNT_Y + EDITOR_HEIGHT);
                memGc.drawLine((shell.getSize().x - EDITOR_WIDTH) / 2, ACCOUNT_Y + EDITOR_HEIGHT * 2 + 10, (shell.getSize().x + EDITOR_WIDTH) / 2, ACCOUNT_Y + EDITOR_HEIGHT * 2 + 10);

                // The logo is painted into the background at headPosY, so the still logo and the
                // animation line up.
                int x = (shell.getSize().x - logoImg.getImageData().width) / 2;//居中
                memGc.drawImage(logoImg, x, headPosY);
                memGc.dispose();

                // The window shape is a rounded rectangle of radius 1 sized to the background
                // image, not to the client area.
                Region region = new Region();
                region.add(drawRoundRectangle(1, imgData.width, imgData.height));
                // The previous region and image are fetched before being replaced so they can be
                // disposed afterwards.
                Region oldRegion = shell.getRegion();
                Image oldImage = shell.getBackgroundImage();
                shell.setRegion(region);
                shell.setBackgroundImage(newImage);
                // The region and image of the last resize are no longer used.
                if (oldRegion != null)
                    oldRegion.dispose();
                if (oldImage != null)
                    oldImage.dispose();
            }
        });

        // GTK paints the background colour set in buildWait over the background image, so the
        // image is drawn again on each paint.
        shell.addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event event) {
                if (shell.getBackgroundImage() != null)
                    event.gc.drawImage(shell.getBackgroundImage(), 0, 0);
            }
        });

        // Hiding the window, such as when a conference dialog takes over, stops the waiting
        // animation.
        shell.addListener(SWT.Hide, new Listener() {

            public void handleEvent(Event event) {
                stopWait();
            }

        });

        // Enter without modifiers anywhere on the shell sends a MouseUp event to OKButton,
        // reaching the same listeners as a click on it.
        shell.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (e.stateMask == SWT.NONE) {
                    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                        Event btne = new Event();
                        btne.widget = OKButton;
                        OKButton.notifyListeners(SWT.MouseUp, btne);
                    }
                }
            }
        });

        // The fixed 300 x 442 size is what all the hard-coded widget positions are laid out for.
        shell.setMinimumSize(300, 442);

        shell.setSize(300, 442);
        centerWindow(shell);
        enableTrag(shell);

    }

    /**
     * Centres the shell in the display's client area; openShell centres it again on the primary
     * monitor.
     */
    public static void centerWindow(Shell shell) {
        if (shell == null || shell.isDisposed())
            return;
        Rectangle rect = Display.getDefault().getClientArea();
        int x = rect.width / 2 - shell.getSize().x / 2;
        int y = rect.height / 2 - shell.getSize().y / 2;
        shell.setLocation(x, y);
    }

    //鼠标拖动事件
    public static void enableTrag(Control ctrl) {
        // Moving acts on the control's shell, so dragging any control it is attached to moves the
        // whole window.
        final Composite composite = ctrl.getShell();
        Listener listener = new Listener() {
            int startX, startY;

            public void handleEvent(Event e) {
                // Remembers where inside the control the left button went down.
                if (e.type == SWT.MouseDown && e.button == 1) {
                    startX = e.x;
                    startY = e.y;
                }
                // While the left button is held, the shell is placed so the grabbed point stays
                // under the pointer: a press at 50,20 with the pointer now at display 650,320
                // moves the shell to 600,300.
                if (e.type == SWT.MouseMove && (e.stateMask & SWT.BUTTON1) != 0) {
                    Point p = composite.toDisplay(e.x, e.y);
                    p.x -= startX;
                    p.y -= startY;
                    composite.setLocation(p);
                    composite.setFocus();
                }
            }
        };
        ctrl.addListener(SWT.MouseDown, listener);
        ctrl.addListener(SWT.MouseMove, listener);
    }

    /**
     * 生成圆形图片
     */
    private Image drawCircleImage(ImageData imgData, int width, int height, Color bgColor) {
        // Scales the picture to the target size and clips it to a circle on a new image filled
        // with bgColor; the caller owns the returned image and must dispose it.
        Image imageOrg = new Image(Display.getDefault(), imgData.scaledTo(width, height));
        Image imageNew = new Image(null, width, height);
        GC memGc = new GC(imageNew);
        memGc.setAntialias(SWT.ON);
        if (bgColor != null) {
            memGc.setBackground(bgColor);
            memGc.fillRectangle(0, 0, width, height);
        }
        Region region = new Region();
        // The circle has radius width / 2 around the image centre, so a 96 x 96 target gives a
        // 48-pixel radius.
        region.add(circle(width / 2, width / 2, height / 2));
        memGc.setClipping(region);
        memGc.drawImage(imageOrg, 0, 0);
        // The 2-pixel ring in the background colour smooths the clipped edge; the previous
        // foreground is restored before the GC is disposed.
        Color old = memGc.getForeground();
        memGc.setForeground(bgColor);
        memGc.setLineWidth(2);
        memGc.drawArc(0, 0, width, height, 0, 360);
        memGc.setForeground(old);
        memGc.dispose();
        imageOrg.dispose();
        region.dispose();
        return imageNew;
    }

    /**
     * Builds a region of every pixel that is not fully opaque, one 1 x 1 rectangle per pixel,
     * shifted by the image position and the offsets. An image without alpha data yields an empty
     * region.
     */
    private Region handleTransparenceRegion(Image image, int offsetX, int offsetY) {
        Region region = new Region();
        ImageData imageData = image.getImageData();
        if (imageData.alphaData != null) {
            Rectangle pixel = new Rectangle(0, 0, 1, 1);
            for (int y = 0; y < imageData.height; y++) {
                for (int x = 0; x < imageData.width; x++) {
                    // Only alpha exactly 255 counts as opaque, so partly transparent edge pixels
                    // are included.
                    if (imageData.getAlpha(x, y) != 255) {
                        pixel.x = imageData.x + x + offsetX;
                        pixel.y = imageData.y + y + offsetY;
                        region.add(pixel);
                    }
                }
            }
        }
        return region;
    }

    /**
     * 圆角矩形窗口
     *
     * @param radius 圆角半径
     * @param width  矩形宽
     * @param height 矩形高
     */
    public static int[] drawRoundRectangle(int radius, int width, int height) {
        // Points are collected as alternating x and y values, starting at the right edge just
        // below the top-right corner and going round through the top, left, bottom and right
        // edges.
        List<Integer> arr = new ArrayList<Integer>();
        // add points
        arr.add(width);
        arr.add(radius);
        // draw top right corner
        arr.addAll(drawRound(width - radius, radius, radius, 0, 90));

        // The top edge runs from the end of the top-right arc to the start of the top-left arc.
        arr.add(width - radius);
        arr.add(0);
        arr.add(radius);
        arr.add(0);

        // draw upper left corner
        arr.addAll(drawRound(radius, radius, radius, 90, 180));

        // The left edge joins the top-left and bottom-left arcs.
        arr.add(0);
        arr.add(radius);

        arr.add(0);
        arr.add(height - radius);

        // draw lower left corner
        arr.addAll(drawRound(radius, height - radius, radius, 180, 270));

        // The bottom edge joins the bottom-left and bottom-right arcs.
        arr.add(radius);
        arr.add(height);

        arr.add(width - radius);
        arr.add(height);

        // draw lower right corner
        arr.addAll(drawRound(width - radius, height - radius, radius, 270, 360));

        // right edge back to the start
        arr.add(width);
        arr.add(height - radius);

        arr.add(width);
        arr.add(radius);

        // make ArrayList to int[]
        int[] points = new int[arr.size()];
        // Copies into an int array because Region.add takes a flat int[] polygon.
        for (int i = 0; i < arr.size(); i++) {
            points[i] = arr.get(i);
        }
        return points;
    }

    /**
     * Samples a quarter arc around x, y; y is subtracted because screen y grows downward, so 90
     * degrees points up.
     */
    private static ArrayList<Integer> drawRound(int x, int y, int radius, int startAngle, int endAngle) {
        ArrayList<Integer> arr = new ArrayList<Integer>();
        // The loop steps in quarter degrees, but i / 4 is integer division, so each whole degree
        // is emitted four times and the end angle once: 0 to 90 gives 361 points.
        for (int i = startAngle * 4; i <= endAngle * 4; i++) {
            int theX = x + (int) (radius * Math.cos(Math.toRadians(i / 4)));
            // Both coordinates are truncated to int; with radius 1 the top-right arc around 299,1
            // goes from 300,1 to 299,0.
            int theY = y - (int) (radius * Math.sin(Math.toRadians(i / 4)));
            arr.add(theX);
            arr.add(theY);
        }
        return arr;
    }

    /**
     * Create the top description label
     */
    private void buildDescription() {
        // Uses GridData, which only takes effect if the shell has a GridLayout.
        Label label = new Label(shell, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1);
        gridData.verticalIndent = 5;
        gridData.horizontalIndent = 5;
        label.setLayoutData(gridData);
        // The bold font belongs to this label; addDisposer releases it when the label is disposed.
        Font bold = buildFontFrom(label, SWT.BOLD);
        label.setFont(bold);
        addDisposer(label, bold);
        // A blank description still gets a single space so the label keeps its height.
        if (description == null || description.trim().equals(""))
            label.setText(" ");
        else
            label.setText(description);
    }

    /**
     * Returns a Font based on the given control and having the style provided
     *
     * @param control
     * @param style
     * @return a Font
     */
    private Font buildFontFrom(Control control, int style) {
        Font temp = control.getFont();
        FontData[] fontData = temp.getFontData();
        // Without font data the control's own font is returned instead of a new one.
        if (fontData == null || fontData.length == 0)
            return temp;
        // A new font is built from the first font data's name and height with the requested style;
        // the caller owns it.
        return new Font(control.getDisplay(), fontData[0].getName(), fontData[0].getHeight(), style);
    }

    /**
     * Add a dispose listener to the given widget
     *
     * @param widget to be listened on
     * @param resource disposed together with the widget
     */
    public static void addDisposer(Widget widget, final Resource resource) {
        // Ties the resource's lifetime to the widget: disposing the widget disposes the resource,
        // if not already done.
        widget.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                safeDispose(resource);
            }
        });
    }

    /**
     * Safe dispose the given resource if possible
     */
    private static void safeDispose(Resource resource) {
        // Skips null and already disposed resources, so calling it twice is harmless.
        if (resource != null && !resource.isDisposed()) {
            resource.dispose();
        }
    }

    /**
     * Only one of the two account editors is built: a combo when a list of allowed accounts is
     * set, otherwise a text field.
     */
    private void buildLogin() {
        if (autorizedLogin == null || autorizedLogin.isEmpty())
            buildLoginText();
        else {
            buildLoginCombo();
        }
    }

    /**
     * Layout constants for the account and password editors; ACCOUNT_Y is the top of the account
     * field and the password field starts EDITOR_HEIGHT + 10 pixels lower, at 312.
     */
    private int EDITOR_WIDTH = 240;
    private int EDITOR_HEIGHT = 32;
    private int ACCOUNT_Y = 270;
    public static int lineWidth = 1;

    /**
     * buildLoginCombo 函数用以描画登陆的帐号录入框
     */
    private void buildLoginCombo() {
        // Read-only, so only listed accounts can be picked; changes update login without trimming
        // or lower-casing.
        final Combo combo = new Combo(shell, SWT.READ_ONLY);
        for (String loginToAdd : autorizedLogin) {
            combo.add(loginToAdd);
        }
        combo.setText(login == null ? "" : login);
        combo.setFocus();
        combo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                login = combo.getText();
                changeButtonOkState();
            }

        });
        combo.setSize(EDITOR_WIDTH, EDITOR_HEIGHT);
        // The combo is centred horizontally at a fixed y of 205, unlike the text field which uses
        // ACCOUNT_Y.
        combo.setLocation((shell.getSize().x - EDITOR_WIDTH) / 2, 205);
    }

    /**
     * Scratch text shared by the focus listeners of both fields.
     */
    private String newstr = "";

    /**
     * Hint texts shown in grey in empty fields; changeButtonOkState treats a field holding its
     * hint as empty.
     */
    public static final String nameString = "请输入您的账号";
    public static final String pwdString = "请输入您的密码";

    private void buildLoginText() {
        Label label = new Label(shell, SWT.NONE);
        label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        label.setImage(new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/account_img.png"));
        // The account icon sits at the left end of the field line, one pixel above the text.
        label.setBounds((shell.getSize().x - EDITOR_WIDTH) / 2, ACCOUNT_Y - 1, 24, 24);
        loginText = new Text(shell, SWT.LEFT);
        loginText.setFont(new Font(Display.getCurrent(), "微软雅黑", 11, SWT.NONE));
        // A saved account is shown in dark text with the caret at the end; without one the grey
        // hint fills the field.
        if (login != null && !login.isEmpty()) {
            loginText.setText(login);
            loginText.setForeground(new Color(Display.getCurrent(), 0x33, 0x33, 0x33));
            // 光标默认在末尾
            loginText.setSelection(loginText.getCharCount(), loginText.getCharCount());
        } else {
            loginText.setText(nameString);
            loginText.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa2, 0xa2));
        }
        // Every edit of the account field trims and lower-cases the login, refreshes the OK
        // button, clears the password back to its hint, and switches the avatar.
        loginText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                login = loginText.getText();
                if (!(login == null || login.length() == 0)) {
                    // An empty field stays as it is; only non-empty text is trimmed and
                    // lower-cased.
                    login = login.trim().toLowerCase();
                }
                changeButtonOkState();
                // Calling resetPassword fires the password field's own modify listener, so the
                // stored password also becomes the hint and OK is hidden until a password is typed
                // again.
                resetPassword();

                if (!(login == null || login.length() == 0)) {
                    // Same avatar URL rule as in buildShell, looked up in the local cache only.
                    String imageUri = Preferences2.getString("urlsynchead") + "?imgfile=" + login + ".jpeg";
                    File file = getCachedImage(imageUri);
                    if (file != null) {
                        ImageData avatarData = new ImageData(file.getAbsolutePath());
                        // The avatar it replaces is released, as below.
                        if ((logoImg != null) && !logoImg.isDisposed()) {
                            logoImg.dispose();
                        }
                        // A cached avatar is painted at once; in the other branch the default logo
                        // takes effect the next time the logo is drawn.
                        logoImg = drawCircleImage(avatarData, headDiameter, headDiameter, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
                        GC gc = new GC(shell);
                        int x = (shell.getSize().x - logoImg.getImageData().width) / 2;//居中
                        gc.drawImage(logoImg, x, headPosY);
                        gc.dispose();
                    } else {
                        // 没有缓存头像时释放之前的头像
                        if ((logoImg != null) && !logoImg.isDisposed()) {
                            logoImg.dispose();
                        }
                        //加载默认图像
                        logoImg = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/about_logo.png");
                    }
                }
            }

        });
        // Focus removes the grey hint so typing starts in an empty field; losing focus with
        // nothing typed puts the hint back.
        loginText.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                newstr = loginText.getText();

                if (newstr.trim().equals(nameString.trim())) {
                    loginText.setText("");
                }
                loginText.setForeground(new Color(Display.getCurrent(), 0x33, 0x33, 0x33));
            }

            public void focusLost(FocusEvent e) {
                newstr = loginText.getText();
                if ("".equals(newstr)) {
                    loginText.setText(nameString);
                    loginText.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa2, 0xa2));
                }
            }
        });

        // Enter in this field sends a MouseUp event to OKButton, same as in the shell-level key
        // listener.
        loginText.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (e.stateMask == SWT.NONE) {
                    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                        Event btne = new Event();
                        btne.widget = OKButton;
                        OKButton.notifyListeners(SWT.MouseUp, btne);
                    }
                }
            }

        });

        // The field is 50 pixels narrower than the editor line and starts 27 pixels in, leaving
        // room for the icon on the left.
        loginText.setSize(EDITOR_WIDTH - 50, EDITOR_HEIGHT);
        loginText.setLocation((shell.getSize().x - EDITOR_WIDTH) / 2 + 27, ACCOUNT_Y);
    }

    /**
     * Puts the hint back and turns echo off so the hint is readable instead of shown as dots.
     */
    private void resetPassword() {
        pswText.setText(pwdString);
        pswText.setForeground(new Color(Display.getCurrent(), 0x99, 0x99, 0x99));
        pswText.setEchoChar('\0');
    }

    /**
     * Builds the password icon and field one row below the account field, with the same hint and
     * focus rules plus masking.
     */
    private void buildPassword() {
        Label label = new Label(shell, SWT.NONE);
        label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        label.setImage(new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/password_img.png"));
        label.setBounds((shell.getSize().x - EDITOR_WIDTH) / 2, ACCOUNT_Y + EDITOR_HEIGHT + 10, 24, 24);

        pswText = new Text(shell, 17408);
        pswText.setFont(new Font(Display.getCurrent(), "微软雅黑", 11, SWT.NONE));

        if (password != null && !password.isEmpty()) {
            pswText.setText(password);
            pswText.setForeground(new Color(Display.getCurrent(), 0x33, 0x33, 0x33));
        } else {
            pswText.setText(pwdString);
            pswText.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa2, 0xa2));
        }
        // Masking is enabled only for a real saved password, so the hint stays legible.
        if (!pswText.getText().trim().equals(pwdString.trim()))
            pswText.setEchoChar('●');//使其不明文显示
        pswText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The raw text, hint included, is stored; the OK check decides whether it counts
                // as entered.
                password = pswText.getText();
                changeButtonOkState();
            }

        });

        // Focus always switches masking on, because the field is about to receive real input.
        pswText.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                newstr = pswText.getText();

                if (newstr.trim().equals(pwdString.trim())) {
                    pswText.setText("");
                }
                pswText.setEchoChar('●');
                pswText.setForeground(new Color(Display.getCurrent(), 0x33, 0x33, 0x33));
            }

            // Leaving an empty field restores the readable hint and turns masking off.
            public void focusLost(FocusEvent e) {
                newstr = pswText.getText();
                if ("".equals(newstr)) {
                    pswText.setText(pwdString);
                    pswText.setEchoChar('\0');
                    pswText.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa2, 0xa2));
                }
            }
        });

        pswText.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (e.stateMask == SWT.NONE) {
                    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                        Event btne = new Event();
                        btne.widget = OKButton;
                        OKButton.notifyListeners(SWT.MouseUp, btne);
                    }
                }
            }

        });
        // Same geometry as the account field, shifted down by EDITOR_HEIGHT + 10.
        pswText.setSize(EDITOR_WIDTH - 50, EDITOR_HEIGHT);
        pswText.setLocation((shell.getSize().x - EDITOR_WIDTH) / 2 + 27, ACCOUNT_Y + EDITOR_HEIGHT + 10);
    }

    /**
     * Shows OK only when both fields hold something other than blanks or their hint; an account of
     * "user01" with the password hint still showing keeps it hidden.
     */
    private void changeButtonOkState() {
        boolean loginEntered = !(login == null || login.trim().equals("") || login.trim().equals(nameString));
        boolean passwordEntered = !(password == null || password.trim().equals("") || password.trim().equals(pwdString));

        OKButton.setVisible(loginEntered && passwordEntered);
    }

    private void buildRememberPassword() {
        Button checkbox = new Button(shell, SWT.CHECK);
        GridData gridData = new GridData();
        gridData.verticalIndent = 10;
        gridData.horizontalIndent = 40;
        checkbox.setLayoutData(gridData);
        checkbox.setBackground(new Color(null, 255, 255, 255));
        checkbox.setForeground(new Color(null, 85, 85, 85));
        // The box reflects rememberPassword when built; no listener is attached here.
        checkbox.setSelection(rememberPassword);

    }

    // 描画自动登陆选择框
    private void autoLogin() {
        // Uses the image-based CheckBox below rather than a native check button.
        final CheckBox autoLogin = new CheckBox(shell, SWT.CENTER);
        autoLogin.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa4, 0xa6));
        autoLogin.setBackground(new Color(null, 255, 255, 255));
        // The box shows the stored auto-login setting, and every toggle writes it straight back to
        // preferences.
        autoLogin.setSelection(Preferences2.getAutoLogin());
        autoLogin.setText("自动登录");
        // Placed 69 pixels above the bottom edge, at y 373 in the 442-pixel shell.
        autoLogin.setBounds(28, shell.getSize().y - 69, 80, 20);

        autoLogin.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (autoLogin.getSelection()) {
                    Preferences2.saveAutoLogin(true);
                } else {
                    Preferences2.saveAutoLogin(false);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

    }

    private void buildButtons() {
        buildOkButton();
        buildSetButton();
        // The anonymous conference button is added only when the plugin class can be loaded; a
        // ClassNotFoundException is just logged and no button appears.
        try {
            classLoader.loadClass("com.ucstar.android.avchat.plugin.Plugin");
            buildConferenceButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 描画ok按钮
    private void buildOkButton() {
        // Created hidden or shown by changeButtonOkState as the fields change, and clicked
        // programmatically by Enter, auto-login and loginUc.
        OKButton = new FlatButton(shell, SWT.PUSH);
        OKButton.setCursor(new Cursor(Display.getDefault(), SWT.CURSOR_HAND));

        final Image loginImageExit = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/login_btn.png");
        final Image loginImageHover = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/login_btn_hover.png");
        // The hover icons are swapped in by imageExchange below.
        OKButton.setImage(new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/login_btn.png"));

        // Disables the button and starts the spinner, then asks startParam to authenticate; the
        // callbacks re-enable it, and only failure stops the spinner.
        OKButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent selectionEvent) {
                try {
                    OKButton.setEnabled(false);
                    startWait();
                    // A successful login marks the command-line helper as logged in, which it may
                    // check on later calls.
                    startParam.authenticate(login, password, new LoginListener() {

                        @Override
                        public void onSuccess() {
                            OKButton.setEnabled(true);
                            commandLineHelper.login = true;

                        }

                        @Override
                        public void onFailure() {
                            OKButton.setEnabled(true);
                            stopWait();

                        }
                    });
                    // Reached as soon as authenticate returns, independent of which callback later
                    // runs.
                    returnedValue = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    stopWait();
                    // After an exception, focus returns to the first text or combo child of the
                    // shell so the user can correct the input.
                    for (Control control : shell.getChildren()) {
                        if (control instanceof Text || control instanceof Combo) {
                            control.setFocus();
                            break;
                        }
                    }
                    OKButton.setEnabled(true);
                    return;
                }
            }

        });
        imageExchange(OKButton, loginImageHover, loginImageExit);

        // Sits at the right end of the editor line, 24 pixels wide, at x 246 and y 308 with the
        // default constants.
        OKButton.setBounds((shell.getSize().x - EDITOR_WIDTH) / 2 + EDITOR_WIDTH - 24, ACCOUNT_Y + 38, 24, 29);

    }

    private void buildSetButton() {
        final FlatButton buttonSetting = new FlatButton(shell, SWT.FLAT);
        buttonSetting.setText("设置");
        buttonSetting.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa4, 0xa6));

        buttonSetting.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // The server settings window is opened with the login shell as its parent.
                ServerSettingActivity2.start(shell);
            }

        });

        buttonSetting.addMouseTrackListener(new MouseTrackAdapter() {

            public void mouseHover(MouseEvent e) {
                buttonSetting.setForeground(new Color(Display.getCurrent(), 84, 173, 251));
            }


            public void mouseExit(MouseEvent e) {
                buttonSetting.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa4, 0xa6));
            }

        });

        // Bottom right: 64 pixels from the right and 70 from the bottom, at 236, 372.
        buttonSetting.setBounds(shell.getSize().x - 64, shell.getSize().y - 70, 40, 20);
    }

    /**
     * Created lazily by the first buildDisplayName call and reused afterwards.
     */
    private Label displayNameL;

    /**
     * Shows the given name above the account field; a null name keeps the current text.
     */
    private void buildDisplayName(String name) {
        if (displayNameL == null) {
            displayNameL = new Label(shell, SWT.CENTER);
            Font font = new Font(Display.getCurrent(), "微软雅黑", 9, SWT.NONE);
            displayNameL.setFont(font);

            displayNameL.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TRANSPARENT | SWT.NONE));
        }
        if (name != null)
            displayNameL.setText(name);

        GC gc = new GC(displayNameL);

        int textwidth = gc.stringExtent(displayNameL.getText()).x;
        gc.dispose();

        // Fixed bounds 25 pixels in and 50 above the account field: x 55, y 220, 190 x 32.
        displayNameL.setBounds((shell.getSize().x - EDITOR_WIDTH) / 2 + 25, ACCOUNT_Y - 50, EDITOR_WIDTH - 50, EDITOR_HEIGHT);

    }

    /**
     * Opens the anonymous conference dialog and hides the login window in its place.
     */
    private void buildConferenceButton() {
        final FlatButton buttonConference = new FlatButton(shell, SWT.FLAT);
        buttonConference.setText("匿名入会");
        buttonConference.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa4, 0xa6));


        buttonConference.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                final AnonymousConferenceDialog dialog = new AnonymousConferenceDialog(shell);
                dialog.open();
                shell.setVisible(false);
                // Only on a 32-bit JVM the conference library is initialised here, synchronously
                // on the UI thread since run() is called directly; a result of 1 marks the dialog
                // as initialised.
                if (System.getProperty("sun.arch.data.model").equals("32")) {
                    new Runnable() {

                        @Override
                        public void run() {
                            if (ConferenceInterface.INSTANCE.initialize() == 1)
                                dialog.setInit(true);
                        }
                    }.run();
                }
            }
        });

        buttonConference.addMouseTrackListener(new MouseTrackAdapter() {

            public void mouseHover(MouseEvent e) {
                buttonConference.setForeground(new Color(Display.getCurrent(), 84, 173, 251));
            }


            public void mouseExit(MouseEvent e) {
                buttonConference.setForeground(new Color(Display.getCurrent(), 0xa2, 0xa4, 0xa6));
            }

        });

        // Left of the settings button on the same bottom row, at 140, 372.
        buttonConference.setBounds(shell.getSize().x - 100 - 60, shell.getSize().y - 70, 60, 20);
    }

    /**
     * Open the shell A Display should have been created first.
     */
    private Shell openShell() {
        // pack runs before open so the shell has its final size when it is shown.
        shell.pack();
        shell.open();

        // Recentres on the primary monitor, overriding the centring done in buildShell.
        centerShell(shell);
        // The command line is checked first, so a command-line login can take place before
        // auto-login.
        boolean bStart = checkCmdLine();
        // Auto-login fires only when the preference is set, the command line allowed it and both
        // fields are filled, as shown by the visible OK button.
        if (Preferences2.getAutoLogin() && bStart && OKButton.isVisible()) {
            Event btne = new Event();
            btne.widget = OKButton;
            OKButton.notifyListeners(SWT.MouseUp, btne);

        }

        return shell;
    }

    //弹出后在屏幕中央显示
    private void centerShell(Shell shell) {
        // Centres within the primary monitor's bounds: a 1920 x 1080 monitor at 0,0 and a 300 x
        // 442 shell give 810, 319.
        Monitor primary = shell.getDisplay().getPrimaryMonitor();
        Rectangle bounds = primary.getBounds();
        Rectangle rect = shell.getBounds();

        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;

        shell.setLocation(x, y);
    }

    public Image getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored login trimmed; null stays null. The stored value may still be the hint
     * text.
     */
    public String getLogin() {
        return this.login == null ? null : this.login.trim();
    }

    /**
     * Same trimming rule as getLogin, applied to the password.
     */
    public String getPassword() {
        return this.password == null ? null : this.password.trim();
    }

    public List<String> getAutorizedLogin() {
        return this.autorizedLogin;
    }

    public boolean isDisplayRememberPassword() {
        return this.displayRememberPassword;
    }

    public boolean isRememberPassword() {
        return this.rememberPassword;
    }

    public void setImage(Image image) {

        this.image = image;
    }

    public void setDescription(String description) {
        this.description = description;

    }

    public void setLogin(String login) {

        this.login = login;
    }

    public void setPassword(String password) {

        this.password = password;
    }

    public void setAutorizedLogin(List<String> autorizedLogin) {
        this.autorizedLogin = autorizedLogin;

    }

    /**
     * Arrays.asList wraps the given array in a fixed-size list, so adding or removing entries
     * later throws.
     */
    public void setAutorizedLogin(String... autorizedLogin) {

        this.autorizedLogin = Arrays.asList(autorizedLogin);
    }

    public void setDisplayRememberPassword(boolean displayRememberPassword) {

        this.displayRememberPassword = displayRememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {

        this.rememberPassword = rememberPassword;
    }

    /**
     * Check box drawn with a label and three images instead of a native control. A mouse release
     * toggles the selection and notifies its own listener list; any listener that clears doit
     * makes the toggle roll back. The hover colour and image apply only while unselected.
     */
    public class CheckBox extends CLabel {
        private boolean selection;

        /**
         * Each box loads its own three images when it is constructed.
         */
        private Image imageNormal = new UcImage().loadImage(Display.getCurrent(),
                System.getProperty("user.dir") + "/drawable/check_normal.png");

        private Image imageSel = new UcImage().loadImage(Display.getCurrent(),
                System.getProperty("user.dir") + "/drawable/check_sel.png");
        private Image imageHover = new UcImage().loadImage(Display.getCurrent(),
                System.getProperty("user.dir") + "/drawable/check_hover.png");

        private boolean mouseIn;

        /**
         * Foreground to restore on mouse exit, captured anew on each mouse enter.
         */
        private Color foregroundColor;
        private Color mouseOverColor;

        /**
         * Selection listeners are kept here and called by the MouseUp handler, not through SWT's
         * typed-listener mechanism.
         */
        private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();


        /**
         * Listeners are installed before the default colours are set and the unselected image is
         * shown.
         */
        public CheckBox(Composite parent, int style) {
            super(parent, style);
            addListeners();
            initializeDefaultColors();
            setImage(imageNormal);
        }


        private void initializeDefaultColors() {
            foregroundColor = new Color(Display.getCurrent(), 162, 164, 166);
            mouseOverColor = new Color(Display.getCurrent(), 84, 173, 251);
        }

        /**
         * checkWidget rejects calls from other threads or on a disposed box.
         */
        public boolean getSelection() {
            checkWidget();
            return selection;
        }


        /**
         * Changes only the state and image; it does not notify the selection listeners.
         */
        public void setSelection(boolean selected) {
            checkWidget();
            this.selection = selected;
            if (selected) {
                setImage(imageSel);
            } else {
                setImage(imageNormal);
            }
            redraw();
        }

        public Color getMouseOverColor() {
            checkWidget();
            return mouseOverColor;
        }

        public void setMouseOverColor(Color mouseOverColor) {
            checkWidget();
            this.mouseOverColor = mouseOverColor;
        }


        private void addListeners() {
            // Entering saves the current foreground for MouseExit to restore, and shows the hover
            // colour and image only when unselected.
            addListener(SWT.MouseEnter, new Listener() {

                public void handleEvent(Event event) {
                    mouseIn = true;
                    foregroundColor = getForeground();
                    if (!selection) {
                        setForeground(mouseOverColor);
                        setImage(imageHover);
                    }

                    redraw();
                }
            });

            addListener(SWT.MouseExit, new Listener() {

                public void handleEvent(Event event) {
                    mouseIn = false;
                    setForeground(foregroundColor);
                    if (!selection) {
                        setImage(imageNormal);
                    }
                    redraw();
                }

            });

            // Toggles first, then lets each listener see the new state; the listeners are notified
            // in the order they were added.
            addListener(SWT.MouseUp, new Listener() {

                public void handleEvent(Event event) {
                    boolean doIt = true;
                    setSelection(!selection);
                    for (Iterator<SelectionListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                        SelectionListener listener = iterator.next();
                        // Each listener gets a fresh SelectionEvent built from the mouse event,
                        // and its doit is collected after the call.
                        SelectionEvent sEvent = new SelectionEvent(event);
                        listener.widgetSelected(sEvent);
                        doIt = doIt && sEvent.doit;
                    }
                    // If any listener cleared doit, the second toggle restores the previous state.
                    if (!doIt) {
                        setSelection(!selection);
                    }
                }
            });

        }

        public void addSelectionListener(SelectionListener listener) {
            checkWidget();
            listeners.add(listener);
        }

        public void removeSelectionListener(SelectionListener listener) {
            checkWidget();
            listeners.remove(listener);
        }

    }

    /**
     * Created in the constructor before the window opens; checkCmdLine hands it the command line
     * and a successful login sets its login flag.
     */
    private CommandLineHelper commandLineHelper;

    /**
     * Null when the account list is used instead, since only buildLoginText creates it.
     */
    private Text loginText;

    /**
     * Joins a conference from a URL: a logged-in user only wakes the conference component and
     * passes the visitor details, while a visitor gets a dialog in place of the hidden login
     * window.
     */
    public void VisitorConference(String url, boolean login, String displayName) {
        // The logged-in path keeps the login window as it is and opens no dialog.
        if (login) {
            ConferenceInterface.INSTANCE.wakeUp(url);
            ConferenceInterface.INSTANCE.setAnonymousInfo(url, displayName, login, false, false, false);
        } else {
            // The login window is hidden only if it is currently shown.
            if (login == false && shell != null && shell.isVisible() == true) {
                shell.setVisible(false);
                System.out.println("shell setvisible");
            }
            ConferenceInterface.INSTANCE.wakeUp(url);
            // The dialog is opened with the login shell as parent and given the URL, login flag
            // and display name.
            final VisitorConferenceDialog dialog = VisitorConferenceDialog.openDialog(shell).setUrl(url).setLogin(login).setName(displayName);
            System.out.println("VisitorConference url:" + url + "    login:" + login + "  displayName:" + displayName);
            // Same 32-bit-only synchronous initialisation as the anonymous conference button.
            if (System.getProperty("sun.arch.data.model").equals("32")) {
                new Runnable() {

                    @Override
                    public void run() {
                        if (ConferenceInterface.INSTANCE.initialize() == 1)
                            dialog.setInit(true);
                    }
                }.run();
            }
        }
    }

    /**
     * Logs in from the parameters of a URL: userid, psw, optional showname shown above the field,
     * and optional type for the helper.
     */
    public void loginUc(String url) {
        // Parameter values are read as returned by UrlHelper; only showname is URL-decoded again
        // below.
        Map<String, String> parms = UrlHelper.URLRequest(url);
        String id = parms.get("userid");
        String psw = parms.get("psw");
        String displayname = parms.get("showname");
        String type = parms.get("type");
        if (displayname != null && !displayname.equals("")) {
            try {
                String name = URLDecoder.decode(displayname, "utf-8");
                buildDisplayName(name);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // A non-empty type replaces the helper's static login auth type; a missing one leaves the
        // previous value.
        if (type != null && !type.equals(""))
            CommandLineHelper.loginAuthType = type;

        // Logins started this way are marked as not local for the command-line helper.
        CommandLineHelper.localAuth = false;
        // The account must be set before the password, because the account field's modify listener
        // resets the password field to its hint.
        loginText.setText(id);
        pswText.setText(psw);
        pswText.setEchoChar('●');
        this.login = id;
        this.password = psw;
        // The login fires only if both values made OK visible, via the same MouseUp path as Enter.
        if (OKButton.isVisible()) {
            Event btne = new Event();
            btne.widget = OKButton;
            OKButton.notifyListeners(SWT.MouseUp, btne);
        }
    }

    /**
     * Brings the login window back: shown, restored from minimised, activated and recentred on the
     * primary monitor.
     */
    public void showLogin() {
        if (shell != null) {
            System.out.println("show Login" + shell);
            // Each step runs only when needed, so calling this on a visible window just activates
            // and recentres it.
            if (shell.getVisible() == false)
                shell.setVisible(true);
            if (shell.getMinimized())
                shell.setMinimized(false);
            shell.setActive();
            centerShell(shell);
        }
    }


}
