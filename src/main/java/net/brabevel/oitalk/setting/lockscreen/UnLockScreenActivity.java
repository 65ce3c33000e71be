package net.brabevel.oitalk.setting.lockscreen;

/**
 * Passcode check screen of the legacy settings: the passcode keypad opened with mode 2
 * (ELSModel.MODE_CONFIRM), which compares the entry with the stored passcode and, on a match,
 * marks the passcode as checked and finishes with RESULT_OK.
 */
public class UnLockScreenActivity extends EditLockScreenActivity {
}
