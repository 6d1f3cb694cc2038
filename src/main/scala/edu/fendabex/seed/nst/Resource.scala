/*
 * Models a named simulation resource that serves one task at a time: startTask marks it busy, and
 * endTask frees it, reschedules queued tasks and adds to use time. Start and end time lists are
 * prepended, so their heads are the newest.
 */
package edu.fendabex.seed.nst

import scala.xml.Node

object Resource{
  val emptyResource: Resource = new Resource("empty")
  
  def resourceFromXML(node: Node): Resource = {
    val name = (node \ "name").text
    new Resource(name)
  }
}

class Resource(val name:String){
  
  var assignedTask:Task = Task.emptyTask
  var status: ResourceStatus.Value = ResourceStatus.Available
  var waitingTasks: List[Task] = List()
  
  var useTime: Double = 0
  var numTasks: Int = 0
  
  var startTimes: List[Double] = List()
  var endTimes: List[Double] = List()
  
  override def toString():String = name
  
  /**
   * Gives the span from the earliest start (startTimes.last) to the latest end (endTimes.head):
   * starts 2 and 5 with ends 4 and 9 give 9 - 2 = 7, and either list being empty gives 0.
   */
  def onTestTime(): Double =
  {
    var onTest:Double = 0.0
    
    if(!endTimes.isEmpty && !startTimes.isEmpty )
    {
        onTest = endTimes.head - startTimes.last
    }
    
    onTest
  }
  
  def addWaitingTask(task: Task):Unit = 
  {
    waitingTasks = task :: waitingTasks
  }
  
  def endTask(task: Task):Unit =
  {
      assignedTask = Task.emptyTask
      status = ResourceStatus.Available
      
      for(task <- waitingTasks)
      {
        Task.scheduleTaskNow(task)
      }
    
      waitingTasks = List()
    
      // Needs a prior startTask, because startTimes.head is the matching start.
      useTime = useTime + (TestEvent.currentTime  - startTimes.head )
     
      endTimes = TestEvent.currentTime :: endTimes
      
      numTasks = numTasks + 1
      
      println( TestEvent.currentTime + ",resource released," + name )
  }
  
  def startTask(task: Task):Unit =
  {
    assignedTask = task
    status = ResourceStatus.Busy
    startTimes = TestEvent.currentTime :: startTimes
    
    println( TestEvent.currentTime + ",resource busy," + name )
  }
  
}
