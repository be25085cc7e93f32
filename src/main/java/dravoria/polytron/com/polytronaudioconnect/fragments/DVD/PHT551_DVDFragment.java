package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the PHT551: IRPAS_8E28_DVDFragment's remote sheet (pht_551_bottomSheetNavigation)
 * sends the PHT551 remote's keys.
 */
public class PHT551_DVDFragment extends IRPAS_8E28_DVDFragment {
}
