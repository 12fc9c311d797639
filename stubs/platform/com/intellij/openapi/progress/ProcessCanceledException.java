// Stand-in for the IDE platform's ProcessCanceledException: thrown when cancelled work checks its indicator.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
