/*
 * Writes task events, one per line, to a file named after the given base name plus ".tasks".
 */
package edu.fendabex.seed.nst

import java.io.File
import java.io.PrintWriter

object EventLogger {
  
  def outputTo(file: File, data: List[String]):Unit =
  {
    // The writer is closed in finally, even if writing fails.
    val writer: PrintWriter =  new PrintWriter(file)

    try       
      { for (line <- data) {
          writer.println(line)
        } }
    finally   { writer.close() }
  }
  
  def outputEvents(filename: String):Unit =
  {
    val taskEventFileName = filename + ".tasks"
    outputTo(new File(taskEventFileName), Task.toEventList)
  }

}
