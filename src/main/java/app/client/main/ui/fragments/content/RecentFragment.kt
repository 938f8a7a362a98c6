package app.client.main.ui.fragments.content

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.classroom.client.core.ClientCore
import app.client.main.core.Session
import com.ralvibex.client.android.PollActivity
import com.ralvibex.client.android.PollsListAdapter
import com.ralvibex.client.android.R
import com.ralvibex.client.android.models.ui.Poll
import com.ralvibex.client.android.models.util.RalvibexDateUtils
import com.ralvibex.client.android.utils.ColorUtils
import com.ralvibex.client.android.utils.Ralvibex
import io.realm.RealmChangeListener
import java.util.Date

/**
 * The recent tab: the polls with responses of all the user's classes, newest first, in the rows
 * of the polls list's history; a tap opens the poll.
 */
class RecentFragment : Fragment() {

    private val realm get() = ClientCore.instance().realm

    private val adapter = object : BaseAdapter() {
        var polls: List<Poll> = emptyList()

        override fun getCount() = polls.size

        override fun getItem(position: Int) = polls[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.poll_list_item, parent, false)
            val poll = polls[position]
            view.findViewById<TextView>(R.id.poll_list_item_label_text_view).apply {
                text = poll.snapshottedOrReferencedQuestion.placeheldBody
                setTypeface(Typeface.DEFAULT, Typeface.ITALIC)
            }
            view.findViewById<TextView>(R.id.poll_list_item_number_of_responses_text_view).text = "${poll.responseCount} responses"
            view.findViewById<TextView>(R.id.poll_list_item_date_text_view).text = RalvibexDateUtils.prettyDate(Date(poll.maxCaptured))
            val percentCorrect = poll.calculatePercentCorrect()
            val string = "${Math.round(percentCorrect)}% correct"
            view.findViewById<TextView>(R.id.poll_list_item_pct_correct_text_view).apply {
                // -1 (nothing to grade) hides the percentage.
                visibility = if (percentCorrect == -1.0) View.INVISIBLE else View.VISIBLE
                text = string
                (text as Spannable).apply {
                    setSpan(ForegroundColorSpan(ColorUtils.colorForPercentage(percentCorrect)), 0, string.indexOf(" "), 0)
                    setSpan(StyleSpan(Typeface.BOLD), 0, string.indexOf(" "), 0)
                }
            }
            view.findViewById<ImageView>(R.id.poll_list_item_image_view).setImageResource(R.drawable.ic_dot_closed)
            return view
        }
    }

    private val realmListener = RealmChangeListener { reloadData() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        reloadData()
        realm.addChangeListener(realmListener)
        return ListView(requireContext()).apply {
            adapter = this@RecentFragment.adapter
            setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(requireContext(), PollActivity::class.java)
                        .putExtra("poll_id_key", this@RecentFragment.adapter.getItem(position).uuid))
            }
        }
    }

    override fun onDestroyView() {
        realm.removeChangeListener(realmListener)
        super.onDestroyView()
    }

    private fun reloadData() {
        adapter.polls = Session.currentUser().getFilteredSections(realm)
                .flatMap { it.getFilteredPolls(realm) }
                .filter { it.snapshottedOrReferencedQuestion != null && it.matchesFilter(Ralvibex.PollFilterType.HISTORY) }
                .sortedWith(PollsListAdapter.comparator)
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance() = RecentFragment()
    }
}
