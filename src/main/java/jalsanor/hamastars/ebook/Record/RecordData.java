/*
 * Plain data holder for one recorded answer step: identifiers, the entered and expected answer,
 * timing, login and connector details, plus four scale values set separately.
 */
package jalsanor.hamastars.ebook.Record;

public class RecordData
{
	public String StepID = "";
	public String StepName = "";
	public String KeyName = "";
	/**
	 * These defaults mark a step with no recorded input: InputAns "NoRecord", Answer "N" and
	 * StepTime "0".
	 */
	public String InputAns = "NoRecord";
	public String Answer = "N";
	public String StepTime = "0";
	public String LoginID = "";
	public String RecordTime = "";
	public String Identifier = "";
	public String FromIdentifier = "";
	public String ToIdentifier = "";
	public String ConnectorIdentifier = "";
	public String Description = "";
	public String Direction = "";
	/**
	 * Has no initializer, so it stays null until assigned, unlike the other strings.
	 */
	public String FormatterType;
	public int HasActionItem = 0;
	public int totalOperationCount = 0;
	
	public double scaleX = 0;
	public double scaleY = 0;
	public double scaleW = 0;
	public double scaleH = 0;
	
	public RecordData()
	{
		
	}

	/**
	 * Sets the step, answer, time, login and record time. The identifier, connector, Description
	 * and scale fields keep their defaults, and HasActionItem is set to 0.
	 */
	public RecordData( String carID, String carName, String column, String ans, String ANS, String timeText, String LoginID, String recordTime, int totalOperationCount )
	{
		this.StepID = carID;
		this.StepName = carName;
		this.KeyName = column;
		this.InputAns = ans;
		this.Answer = ANS;
		this.StepTime = timeText;
		this.LoginID = LoginID;
		this.RecordTime = recordTime;
		this.HasActionItem = 0;
	}
	
	/**
	 * Makes the same assignments as the shorter constructor plus the from, to and connector
	 * identifiers and Description; Identifier and Direction stay empty.
	 */
	public RecordData( String carID, String carName, String column, String ans, String ANS, String timeText, String LoginID, String recordTime, int totalOperationCount, String fromIdentifier, String toIdentifier, String connectorIdentifier, String Description )
	{
		this.StepID = carID;
		this.StepName = carName;
		this.KeyName = column;
		this.InputAns = ans;
		this.Answer = ANS;
		this.StepTime = timeText;
		this.LoginID = LoginID;
		this.RecordTime = recordTime;
		this.FromIdentifier = fromIdentifier;
		this.ToIdentifier = toIdentifier;
		this.ConnectorIdentifier = connectorIdentifier;
		this.Description = Description;
		this.HasActionItem = 0;
	}
	
	/**
	 * Stores the four scale values as given, with no range checks.
	 */
	public void setRecordScale( double scaleX, double scaleY, double scaleW, double scaleH )
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleW = scaleW;
		this.scaleH = scaleH;
	}
}
