/*
 * Checks that PostProcessor, given a directory and a study file name, merges each excursion's
 * simulator outputs into one summary table and one task table. The study helper writes study.xml
 * naming two variables, an out directory and a run file stub. The first test writes
 * run<id>.xml.csv and .xml.tasks files for each excursion by hand. Printed messages are captured
 * to check the failure paths.
 */
package edu.fendabex.seed.nst.pp

import java.io.ByteArrayOutputStream
import java.nio.file.{Files, Path}
import scala.jdk.CollectionConverters._
import org.junit.jupiter.api.{BeforeEach, Test}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.io.TempDir

class PostProcessorTest {

  // PostProcessor keeps its excursions and header between calls: start each test from empty.
  @BeforeEach def reset(): Unit = {
    PostProcessor.excursions.clear()
    PostProcessor.header.clear()
  }

  def study(dir: Path, excursions: String): Unit =
    Files.writeString(dir.resolve("study.xml"), "<Study><Iteration><Variable name=\"Ranges\"/><Variable name=\"Crews\"/>" +
      s"<MOEDir>out</MOEDir><ExcursionFileStub>run</ExcursionFileStub>$excursions</Iteration></Study>")

  /**
   * Runs main with Console output captured and returns what it printed.
   */
  def run(args: String*): String = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(PostProcessor.main(args.toArray))
    out.toString
  }

  @Test def combinesEachExcursionsFiles(@TempDir dir: Path): Unit = {
    study(dir, "<Excursion id=\"1\"><Value>1</Value><Value>2</Value></Excursion>" +
      "<Excursion id=\"2\"><Value>3</Value><Value>4</Value></Excursion>")
    val out = Files.createDirectory(dir.resolve("out"))
    Files.writeString(out.resolve("run1.xml.csv"), "TotalTestTime,R:NumTasks\n15.0,2\n")
    Files.writeString(out.resolve("run2.xml.csv"), "TotalTestTime,R:NumTasks\n17.0,3\n")
    Files.writeString(out.resolve("run1.xml.tasks"), "id,name,startTime,endTime\n1,A,0.0,10.0\n2,B,10.0,15.0\n")
    Files.writeString(out.resolve("run2.xml.tasks"), "id,name,startTime,endTime\n1,A,0.0,12.0\n")
    run(dir.toString, "study.xml")
    // Each row starts with the excursion id and its Value elements in Variable order, followed by
    // the file's data row. The header joins Exc, the variable names and the files' header.
    assertEquals(List("Exc,Ranges,Crews,TotalTestTime,R:NumTasks", "1,1,2,15.0,2", "2,3,4,17.0,3"),
      Files.readAllLines(dir.resolve("run.sum.csv")).asScala.toList)
    // A .tasks file gives one row per task, so excursion 1 contributes two rows.
    assertEquals(List("Exc,Ranges,Crews,id,name,startTime,endTime", "1,1,2,1,A,0.0,10.0", "1,1,2,2,B,10.0,15.0",
      "2,3,4,1,A,0.0,12.0"), Files.readAllLines(dir.resolve("run.tasks.csv")).asScala.toList)
  }

  @Test def wrongArgumentsOrNoExcursionsWriteNothing(@TempDir dir: Path): Unit = {
    study(dir, "")
    // With one argument, main prints a failure and usage message instead of running.
    assertEquals(List("Failed", "Usage: 2 parameters are required"), run(dir.toString).linesIterator.toList)
    assertTrue(run(dir.toString, "study.xml").linesIterator.contains("No excursions found in study.xml"))
    // Neither failure writes output files: only the study file is left in dir.
    assertEquals(List("study.xml"), Files.list(dir).iterator.asScala.map(_.getFileName.toString).toList)
  }
}
