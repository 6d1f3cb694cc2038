/*
 * Drives the TestEvent simulator through its main entry point and its scheduling calls. Each test
 * checks the stdout trace or the per-repetition .csv summary and .tasks files that main writes
 * beside the scenario. Helpers build a scenario XML in a temporary directory, run code with
 * Console output captured, and read result files back as lines. TestEvent and Task keep state in
 * singletons, so every test depends on the reset below running first.
 */
package edu.fendabex.seed.nst

import java.io.ByteArrayOutputStream
import java.nio.file.{Files, Path}
import scala.collection.mutable.ListBuffer
import scala.jdk.CollectionConverters._
import org.junit.jupiter.api.{BeforeEach, Test}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.io.TempDir

class TestEventTest {

  // TestEvent and Task are singletons: start each test from empty maps and id 1.
  @BeforeEach def reset(): Unit = {
    TestEvent.taskMap.clear()
    TestEvent.resourceMap.clear()
    Task.count = 1
  }

  /**
   * Builds one task element; extra carries optional startTime, predecessor and resource elements,
   * spliced in as raw XML.
   */
  def task(name: String, duration: Double, extra: String = ""): String =
    s"<task><name>$name</name><duration>$duration</duration>$extra</task>"

  /**
   * Writes the scenario to s.xml in dir and returns its path. main names its outputs by appending
   * .N.csv and .N.tasks to that path, N being the repetition.
   */
  def scenario(dir: Path, variation: Double, tasks: Seq[String], resources: String*): String = {
    val file = dir.resolve("s.xml")
    val res = resources.map(r => s"<resource><name>$r</name></resource>").mkString
    Files.writeString(file, s"<scenario><tasks><duration_variation>$variation</duration_variation>" +
      tasks.mkString + s"</tasks><resources>$res</resources></scenario>")
    file.toString
  }

  def lines(file: String): List[String] = Files.readAllLines(Path.of(file)).asScala.toList

  /**
   * Console.withOut redirects Scala's println only while block runs, so the returned text is the
   * simulator's trace.
   */
  def captured(block: => Unit): String = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(block)
    out.toString
  }

  @Test def simulatesEachRepetitionAndWritesBothFiles(@TempDir dir: Path): Unit = {
    val file = scenario(dir, 0.0, Seq(
      task("Setup", 10, "<startTime>0</startTime><resource>Range</resource>"),
      task("Flight", 5, "<startTime>2</startTime><resource>Range</resource>"),
      task("Analysis", 4, "<predecessor>Setup</predecessor>")), "Range")

    // Zero repetitions writes no output files.
    TestEvent.main(Array(file, "0"))
    assertFalse(Files.exists(Path.of(file + ".1.csv")))

    val trace = captured(TestEvent.main(Array(file, "2")))
    // Flight asks for Range at 2 while Setup holds it from 0 to 10, so it waits and starts at 10
    // when Setup releases it. Analysis also starts at 10, once its predecessor ends.
    assertTrue(trace.contains("2.0,pending resource,Flight,awaiting resource Range"))
    assertTrue(trace.contains("10.0,start task,Flight"))
    for (rep <- 1 to 2) {
      // With zero variation every run is identical: 15.0 total, and Range is used 10 + 5 = 15.0 by
      // its 2 tasks.
      assertEquals(List(
        "TotalTestTime,TaskStatus_Complete,TaskStatus_Active,TaskStatus_AwaitingResource,TaskStatus_Pending," +
          "Range:UseTime,Range:OnTestTime,Range:NumTasks",
        "15.0,3,0,0,0,15.0,15.0,2"), lines(file + "." + rep + ".csv"))
      // Ids go on counting across repetitions, so only the order and the times are compared.
      assertEquals(List("id,name,startTime,endTime", "Setup,0.0,10.0", "Flight,10.0,15.0", "Analysis,10.0,14.0"),
        lines(file + "." + rep + ".tasks").map(l => if (l.startsWith("id")) l else l.substring(l.indexOf(',') + 1)))
    }
  }

  @Test def tasksWaitForStartTimeAllPredecessorsAndBusyResources(@TempDir dir: Path): Unit = {
    val file = scenario(dir, 0.0, Seq(
      task("A", 3, "<startTime>0</startTime>"),
      task("B", 7, "<startTime>0</startTime>"),
      task("C", 2, "<predecessor>A</predecessor><predecessor>B</predecessor>"),
      task("D", 4, "<startTime>5</startTime>"),
      task("E", 2, "<startTime>1</startTime><resource>R</resource>"),
      task("F", 1, "<startTime>2</startTime><resource>R</resource>"),
      task("G", 1, "<resource>R</resource>")), "R")
    TestEvent.main(Array(file, "1"))
    // C starts at 7.0, when the later of A and B ends. F asks for R at 2 while E holds it until 3,
    // so F runs 3 to 4. G has neither start time nor predecessor, so it never starts and reports
    // -1.0,0.0.
    assertEquals(List("id,name,startTime,endTime", "1,A,0.0,3.0", "2,B,0.0,7.0", "3,C,7.0,9.0", "4,D,5.0,9.0",
      "5,E,1.0,3.0", "6,F,3.0,4.0", "7,G,-1.0,0.0"), lines(file + ".1.tasks"))
    // Totals: the last end is 9.0, six tasks complete and G is the one pending; R is used 2 + 1 =
    // 3.0 by two tasks.
    assertEquals("9.0,6,0,0,1,3.0,3.0,2", lines(file + ".1.csv")(1))
  }

  @Test def eventsAtOneTimeRunInSchedulingOrder(): Unit = {
    val order = new ListBuffer[String]
    TestEvent.scheduleEventAtTime(2.0, () => order += "2a")
    TestEvent.scheduleEventAtTime(1.0, () => {
      order += "1a"
      // An event scheduled for the current time from inside a running event queues after 1b, which
      // was already waiting at that time.
      TestEvent.scheduleEventAtTime(TestEvent.currentTime, () => order += "1c")
    })
    TestEvent.scheduleEventAtTime(2.0, () => order += "2b")
    TestEvent.scheduleEventAtTime(1.0, () => order += "1b")
    TestEvent.runTest()
    assertEquals(List("1a", "1b", "1c", "2a", "2b"), order.toList)
  }

  @Test def durationsAreDrawnWithinTheVariation(@TempDir dir: Path): Unit = {
    // Variation 0.5 on a 10.0 duration allows draws from 5 to 15; thirty tasks give room to see
    // that the draws differ.
    val file = scenario(dir, 0.5, (1 to 30).map(i => task("T" + i, 10)))
    TestEvent.initializeTest(file)
    val durations = TestEvent.taskMap.values.map(_.duration).toList
    assertTrue(durations.forall(d => d >= 5 && d <= 15), durations.toString)
    assertTrue(durations.distinct.size > 1, durations.toString)
    TestEvent.runTest()
  }

  @Test def aCallerEndsTheTestEarly(@TempDir dir: Path): Unit = {
    val file = scenario(dir, 0.0, Seq(task("Long", 10, "<startTime>0</startTime><resource>R</resource>")), "R")
    TestEvent.initializeTest(file)
    // Stopping at 4.0 cuts Long (0 to 10) off mid-run: it stays Active, its completion is never
    // traced, and R is still reported busy.
    TestEvent.scheduleEndTestAt(4.0)
    val trace = captured(TestEvent.runTest())
    assertEquals(4.0, TestEvent.currentTime)
    assertTrue(trace.contains("4.0,end test,remaining active tasks 1"), trace)
    assertTrue(trace.contains("4.0,end test,remaining busy resources 1"), trace)
    assertFalse(trace.contains("completed task,Long"), trace)
    assertEquals(TaskStatus.Active, TestEvent.taskMap("Long").status)
  }
}
