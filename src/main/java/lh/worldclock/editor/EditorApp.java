/*
 * Starts a single-frame desktop application whose main window shows an EditorView bound to this
 * application.
 */
package lh.worldclock.editor;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class EditorApp extends SingleFrameApplication {
    @Override
    protected void startup() {
        show(new EditorView(this));
    }

    /**
     * Left empty, so the root window gets no extra setup here.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    public static EditorApp getApplication() {
        return Application.getInstance(EditorApp.class);
    }

    public static void main(String[] args) {
        launch(EditorApp.class, args);
    }
}
