package edu.fendabex.seed.nst

import scala.collection.mutable.ListBuffer

/**
 * captures the total (simulation) test time, makes it available as a Statistic
 *
 * @constructor create a new TotalTestTime instance
 */
class TotalTestTime extends Statistic {
  /**
   * returns a List with one {@Link DataPair} instance representing the total time for the current test,
   * having the name "TotalTestTime" and a value in simulated time units
   */
  def calculate: List[DataPair] = {
    val values = new ListBuffer[DataPair]
    // Reads both TestEvent times when called, so call this after the test ends; start 10 and end
    // 250 give 240.
    val totalTime = TestEvent.testEndTime - TestEvent.testStartTime
    values += DataPair("TotalTestTime", totalTime)
    values.toList
  }

}
