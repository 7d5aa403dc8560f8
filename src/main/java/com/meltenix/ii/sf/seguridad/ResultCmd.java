/*
 * Mutable holder for the outcome of running a command: a run code, an execution code, the captured
 * output and the time the operation took, each with a getter and a setter.
 */
package com.meltenix.ii.sf.seguridad;

public class ResultCmd {

	int resultrun;
	int resultexec;
	String Output;
	long OperationTime;
	
	/**
	 * All codes and the time start at zero, and Output starts as an empty string, so getOutput
	 * does not return null before setOutput is called.
	 */
	public ResultCmd() {
		super();
		
		OperationTime=0;
		resultrun=0;
		resultexec=0;
		Output=new String();
		
	}
	
	public long getOperationTime() {
		return OperationTime;
	}
	
	public String getOutput() {
		return Output;
	}
	
	public int getResultExec() {
		return resultexec;
	}
	
	public int getResultRun() {
		return resultrun;
	}
	
	public void setOperationTime(long time) {
		OperationTime = time;
	}
	
	public void setOutput(String Out) {
		Output = Out;
	}
	
	public void setResultExec(int code) {
		resultexec = code;
	}
	
	public void setResultRun(int code) {
		resultrun = code;
	}
	
}
