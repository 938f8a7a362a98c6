package app.main.common.lib.ui.account

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.common.SignInButton
import com.ralvibex.client.android.activities.account.AuthActivity

/**
 * The start screen of the account AuthActivity: Google sign-in.
 */
class AuthStartFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val button = SignInButton(requireContext(), null).apply {
            setSize(SignInButton.SIZE_WIDE)
            setColorScheme(SignInButton.COLOR_LIGHT)
            setOnClickListener { (requireActivity() as AuthActivity).startSignIn() }
        }
        return FrameLayout(requireContext()).apply {
            addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }
}
