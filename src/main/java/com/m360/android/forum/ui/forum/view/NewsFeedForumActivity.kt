/*
 * Loads one forum post by the id in its intent and shows the post's text, or the mapped error
 * description, in a plain TextView. The id arrives through newIntent; the repository and the
 * mapper come from Koin.
 */
package com.m360.android.forum.ui.forum.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.m360.mobile.design.ErrorUiModelMapper
import com.m360.mobile.forum.core.boundary.ForumRepository
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.toId
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * A post of the news feed's forum.
 */
class NewsFeedForumActivity : AppCompatActivity() {

    private val forumRepository: ForumRepository by inject()
    private val errorUiModelMapper: ErrorUiModelMapper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val textView = TextView(this).also { setContentView(it) }
        // A missing extra becomes an empty string, which is still passed to getPost.
        val postId = intent.getStringExtra(EXTRA_POST_ID).orEmpty()
        // The load is tied to the activity's lifecycle: it is cancelled on destroy and runs again
        // when the activity is recreated.
        lifecycleScope.launch {
            textView.text = forumRepository.getPost(postId.toId()).fold(
                { post -> post.text },
                { error -> errorUiModelMapper.mapError(error.toM360Error()).errorDescription },
            )
        }
    }

    companion object Factory {
        private const val EXTRA_POST_ID = "post_id"

        fun newIntent(context: Context, postId: String): Intent =
            Intent(context, NewsFeedForumActivity::class.java).putExtra(EXTRA_POST_ID, postId)
    }
}
