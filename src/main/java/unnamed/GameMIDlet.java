package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the server address from the application property Server-Address, asks for the
 * hero's name and password and logs in, then shows the game canvas.
 */
public class GameMIDlet extends MIDlet implements CommandListener {
    private final Form loginForm = new Form("Вход");
    private final TextField nameField = new TextField("Имя", "", 32, TextField.ANY);
    private final TextField passwordField = new TextField("Пароль", "", 32, TextField.PASSWORD);
    private final Command loginCommand = new Command("Войти", Command.OK, 1);
    private final Command exitCommand = new Command("Выход", Command.EXIT, 2);

    protected void startApp() {
        if (Game.midlet == null) {
            Game.midlet = this;
            Game.serverAddress = getAppProperty("Server-Address");
            new MainCanvas().start();
            loginForm.append(nameField);
            loginForm.append(passwordField);
            loginForm.addCommand(loginCommand);
            loginForm.addCommand(exitCommand);
            loginForm.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(Game.loggedIn ? (Displayable) MainCanvas.instance : loginForm);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Game.disconnect();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        } else if (c == loginCommand) {
            final String name = nameField.getString();
            final String password = passwordField.getString();
            MainCanvas.instance.message = "Соединение...";
            Display.getDisplay(this).setCurrent(MainCanvas.instance);
            new Thread() {
                public void run() {
                    login(name, password);
                }
            }.start();
        }
    }

    private void login(String name, String password) {
        String reason;
        try {
            reason = Game.login(name, password);
        } catch (Exception e) {
            e.printStackTrace();
            reason = "Нет связи с сервером: " + e.getMessage();
        }
        if (reason == null) {
            MainCanvas.instance.message = "Вы в игре: " + name;
        } else {
            Display.getDisplay(this).setCurrent(new Alert("Вход", reason, null, AlertType.ERROR), loginForm);
        }
    }
}
