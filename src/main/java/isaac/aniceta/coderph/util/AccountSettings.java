package isaac.aniceta.coderph.util;

/** The account and picker settings of the app; AccountStore keeps them in the app's prefs. */
public interface AccountSettings {
}
