package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the IRPAS8BF28 / IRPAS8CF28: the IR remote screen of the 8B28 / 8C28 series.
 */
public class IRPAS_8BF28_8CF28_DVDFragment extends IRPAS_8B28_8C28_DVDFragment {
}
