package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the PAS10D28 / PAS10DF28: the DVD screen with surround and light that
 * PAS_8FF28_DVDFragment holds.
 */
public class PAS_10D28_DVDFragment extends PAS_8FF28_DVDFragment {
}
