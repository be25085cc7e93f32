package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the PAS79: the PAS59's DVD screen of the same series.
 */
public class PAS_79_DVDFragment extends PAS_59_DVDFragment {
}
