/*
 * Test task whose execute returns its input unchanged; test task infos built by JexStudioTester
 * point at it.
 */
package jex.test;

import jex.task.AbstractTask;

public class JexTestTask extends AbstractTask {
  public Object execute(Object obj) {
    return obj;
  }
}
