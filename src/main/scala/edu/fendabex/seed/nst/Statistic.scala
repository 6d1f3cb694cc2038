package edu.fendabex.seed.nst

/**
 * a base class for the various simulation statistics gathering classes,
 * for example {@link TotalTestTime}, {@Link ResourceStats}
 */
trait Statistic {
  /**
   * Returns name/value pairs for this statistic, possibly none.
   */
  def calculate: List[DataPair]
}
