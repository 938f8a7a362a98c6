package app.client.core.ui.util

import app.classroom.client.core.ClientCore
import app.client.core.data.model.question.Question
import com.ralvibex.client.android.models.SnapshotQuestion
import com.ralvibex.client.android.models.realm.RealmQuestion
import com.ralvibex.client.android.models.ui.Saveable

/**
 * The question's image: a snapshot keeps its own, a stored question's is read from its Realm row.
 */
fun Question.imageUrl(): String? = when (this) {
    is SnapshotQuestion -> image
    is Saveable -> ClientCore.instance().realm.where(RealmQuestion::class.java).equalTo("uuid", uuid).findFirst()?.image
    else -> null
}

fun Question.hasImage(): Boolean = !imageUrl().isNullOrEmpty()

/**
 * The Java questions have no layout of their own, so they use the standard one.
 */
fun Question.layoutName(): String = "standard"
