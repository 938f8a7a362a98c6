package app.client.core.data.model.question

/**
 * A question as the question views draw it: its prompt and its choices. The Java questions
 * (models.ui.Questionable) implement it.
 */
interface Question {
    val text: CharSequence

    /**
     * The JVM getter is getChoiceList, because the Java questions' getChoices already returns
     * their choices as a Collection.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getChoiceList")
    val choices: List<Choice>

    fun body(): CharSequence
}

/**
 * One choice of a [Question]. The Java choices (models.ui.Choiceable) implement it.
 */
interface Choice {
    val text: String
}
