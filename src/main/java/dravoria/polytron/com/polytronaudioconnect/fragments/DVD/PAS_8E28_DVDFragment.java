package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the PAS8E28: PAS_8EF28_DVDFragment already shows this model's layout
 * (fragment_pas_8e28_dvd).
 */
public class PAS_8E28_DVDFragment extends PAS_8EF28_DVDFragment {
}
