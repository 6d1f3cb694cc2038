package edu.fendabex.seed.nst

import scala.collection.mutable.ListBuffer

/**
 * provide statistics on a per-resource basis by listing each resources usage time, etc.
 *
 * @constructor create a new ResourceStats
 * @param resources - list of {@link Resource} instances to include in the statistic
 */
class ResourceStats(val resources: List[Resource]) extends Statistic {
  /**
   * returns a List of {@link DataPair} instances for each resource,
   * one each for useTime, onTestTime, and numTasks
   */
  def calculate: List[DataPair] = {
    val values = new ListBuffer[DataPair]
    for (r <- resources) {
      // Each resource adds three pairs in this fixed order; an empty list gives an empty result,
      // and duplicate names repeat pair names.
      values += DataPair(r.name + ":UseTime", r.useTime)
      values += DataPair(r.name + ":OnTestTime", r.onTestTime)
      values += DataPair(r.name + ":NumTasks", r.numTasks)
    }
    values.toList
  }
}
