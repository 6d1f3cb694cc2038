package edu.fendabex.seed.nst

/**
 * One named statistic; value is printed with toString, so null would throw.
 */
case class DataPair(val name: String, val value: Any)
