package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

/**
 * Radio screen that ModeFragmentDark opens for PAS8E28 and IRPAS8E28. PAS_8EF28_RadioFragment
 * already is that model's screen (it inflates fragment_pas_8e28_radio), so this name only joins it.
 */
public class PAS_8E28_RadioFragment extends PAS_8EF28_RadioFragment {
}
