package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the PAS8F28: PAS_8FF28_DVDFragment already shows this model's layout
 * (fragment_pas_8f28_dvd).
 */
public class PAS_8F28_DVDFragment extends PAS_8FF28_DVDFragment {
}
