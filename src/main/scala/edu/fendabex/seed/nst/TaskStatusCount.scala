package edu.fendabex.seed.nst

import scala.collection.mutable.ListBuffer

/**
 * for each TaskStatus, accumulate the number of Tasks in that state
 * 
 * @constructor Create a new TaskStatusCount
 * @param tasks - list of {@Link Task} instances to be examined
 */
class TaskStatusCount(val tasks: List[Task]) extends Statistic {
  /**
   * return a list of {@link DataPair} instances,
   * one for each status, giving the status name and number of tasks in that state
   */
  def calculate: List[DataPair] = {
    val values = new ListBuffer[DataPair]
    for (s <- TaskStatus.values) {
      var count = 0
      // Every status gets a pair, with a count of 0 when no task has it, so the result's size
      // depends only on TaskStatus.
      for (t <- tasks if (t.status == s))
        count += 1
      val name = "TaskStatus_" + s
      values += DataPair(name, count)
    }
    values.toList
  }
}
