/*
 * Builds JGit tree iterators: getTreeIterator resolves the revision's tree through hash^{tree} and
 * loads it into a CanonicalTreeParser; getHeadIterator does this for HEAD.
 */
package com.jetbrains.intellij.datalore.util

import org.eclipse.jgit.api.Git
import org.eclipse.jgit.treewalk.AbstractTreeIterator
import org.eclipse.jgit.treewalk.CanonicalTreeParser

fun Git.getTreeIterator(hash: String): AbstractTreeIterator {
    val reader = repository.newObjectReader()
    val id = repository.resolve("$hash^{tree}")
    val parser = CanonicalTreeParser()
    reader.use { parser.reset(it, id) }
    return parser
}

fun Git.getHeadIterator(): AbstractTreeIterator = getTreeIterator("HEAD")
