/*
 * Turns computed statistics into a two-line CSV report, echoed to standard output and written to a
 * file. computeStatistics collects DataPairs from three calculators, toCSV splits them into
 * aligned header and value rows, and outputStatistics chains both steps before writing.
 */
package edu.fendabex.seed.nst

import scala.collection.mutable.ListBuffer
import java.io.File
import java.io.PrintWriter

object DataOutputter {
  /**
   * Empty input gives two empty strings, and names and values are joined without quoting.
   */
  def toCSV(data: List[DataPair]):DataOutput =
  {
    var header: ListBuffer[String] = new ListBuffer[String]()
    var values: ListBuffer[String] = new ListBuffer[String]()
    
    data.foreach(d => {
    	header += d.name
    	values += d.value.toString
    })
    
    new DataOutput(header.mkString(","), values.mkString(","))
  }
  
  def outputStatistics(filename: String):Unit = 
  {
    val data = computeStatistics
    val output = toCSV(data)
    
    println(output.header)
    println(output.values)
    
    outputTo(new File(filename + ".csv"), output.header, output.values)
  } 
  
  def computeStatistics():List[DataPair] = 
  {
    val values: ListBuffer[DataPair] = new ListBuffer[DataPair]()
    
	/**
	 * The order of the calculators here sets the column order in the CSV.
	 */
	val statistics = List(new TotalTestTime(), new TaskStatusCount(TestEvent.taskMap.values.toList), new ResourceStats(TestEvent.resourceMap.values.toList))
  	for(stats <- statistics){
  	  for(result <- stats.calculate)
  	    values += result
  	}
    
    values.toList  
  }
 
  // The file is created or truncated, and it is closed even if writing throws.
  def outputTo(file: File, header: String, values: String):Unit =
  {
    val writer: PrintWriter =  new PrintWriter(file)

    try       
      { 
        writer.println(header)
        writer.println(values)
      }
    finally   { writer.close() }
  }
}
