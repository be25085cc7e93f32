package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the PAS10DF38 / PAS10GF38: the DVD screen with surround and light that
 * PAS_8FF28_DVDFragment holds.
 */
public class PAS_10D38_DVDFragment extends PAS_8FF28_DVDFragment {
}
