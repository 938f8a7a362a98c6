package app.classroom.client.core.model.impl

import app.classroom.client.core.model.api.Question

/**
 * The question of a question set; the Java version has no question sets.
 */
abstract class SetQuestion : Question
