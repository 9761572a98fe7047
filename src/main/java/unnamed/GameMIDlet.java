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
 * The MIDlet: reads the server address from the application property Server-Address, loads the
 * fonts and skin, and shows the game canvas with the login menu (TabCatalog screen 1). Its first
 * row makes a new hero (screen 2's races, then this form registers him and logs in), its second
 * asks for the hero's name and password (or, with auto-login, uses the saved ones) and logs in; then
 * the game screen runs. Its last row quits.
 */
public class GameMIDlet extends MIDlet implements CommandListener {
    private final Form loginForm = new Form("Вход");
    private final TextField nameField = new TextField("Имя", "", 32, TextField.ANY);
    private final TextField passwordField = new TextField("Пароль", "", 32, TextField.PASSWORD);
    private final Command loginCommand = new Command("Войти", Command.OK, 1);
    private final Command exitCommand = new Command("Выход", Command.EXIT, 2);
    /** The race of the new hero the form registers before logging in (screen 2), -1 for a plain login. */
    private int newRace = -1;

    protected void startApp() {
        if (Game.midlet == null) {
            Game.midlet = this;
            Game.serverAddress = getAppProperty("Server-Address");
            Game.loadSettings();
            if (Game.loginName != null) {
                nameField.setString(Game.loginName);
                passwordField.setString(Game.savedPassword);
            }
            try {
                Font.loadFonts();
                SkinTheme.loadImages(true);
                Assets.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            new MainCanvas().start();
            ActionDispatcher.open(1);
            loginForm.append(nameField);
            loginForm.append(passwordField);
            loginForm.addCommand(loginCommand);
            loginForm.addCommand(exitCommand);
            loginForm.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(MainCanvas.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Game.disconnect();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            quit();
        } else if (c == loginCommand) {
            startLogin(nameField.getString(), passwordField.getString());
        }
    }

    /** Row 1 of the login menu: logs in at once with auto-login and a saved password, else asks. */
    public void showLogin() {
        newRace = -1;
        loginForm.setTitle("Вход");
        if (Game.autoLogin && Game.loginName != null && Game.savedPassword != null && Game.savedPassword.length() > 0) {
            startLogin(Game.loginName, Game.savedPassword);
        } else {
            Display.getDisplay(this).setCurrent(loginForm);
        }
    }

    /** A race chosen on screen 2: the form asks the new hero's name and password, and OK registers him. */
    public void showRegistration(int race) {
        newRace = race;
        loginForm.setTitle("Новый герой");
        nameField.setString("");
        passwordField.setString("");
        Display.getDisplay(this).setCurrent(loginForm);
    }

    private void startLogin(final String name, final String password) {
        MainCanvas.instance.message = "Соединение...";
        Display.getDisplay(this).setCurrent(MainCanvas.instance);
        new Thread() {
            public void run() {
                login(name, password);
            }
        }.start();
    }

    /** Ends the MIDlet. */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    private void login(String name, String password) {
        String reason;
        Game.loader.show(true);
        try {
            reason = newRace >= 0 ? Game.register(name, password, newRace) : null;
            if (reason == null) {
                newRace = -1;
                reason = Game.login(name, password);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reason = "Нет связи с сервером: " + e.getMessage();
        }
        Progress.finish();
        if (reason == null) {
            MainCanvas.instance.message = "Вы в игре: " + name;
            Game.enterWorld();
            // The login menu closes and the game screen runs; the name (and, with auto-login, the
            // password) is saved for the next start.
            ActionDispatcher.closeMenu();
            Game.switchMode(1);
        } else {
            Display.getDisplay(this).setCurrent(new Alert(loginForm.getTitle(), reason, null, AlertType.ERROR), loginForm);
        }
    }
}
