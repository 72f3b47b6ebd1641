/*
 * Builds and parses byte frames. PackCMD lays out an 8-byte header and a payload, appends a CRC
 * from check, and hands the result to pack. pack escapes special bytes and wraps the frame in flag
 * bytes. On the receive side, PreCMD is fed one byte at a time. It keeps its progress in static
 * fields shared by every caller, unescapes into g_cReceBuf, and returns true once a frame's CRC
 * matches. InitBuf resets that parser state.
 */
package com.belnezo.realization;

public class Protocol {
	
    /**
     * 0x7e marks frame boundaries and 0x7d starts a two-byte escape. Each escaped form is the
     * original byte with bit 0x20 cleared.
     */
    static byte ESCAPE_BYTE = 0x7d;
    static byte ESCAPED_ESCAPE = 0x5d;
    static byte FRAME_FLAG = 0x7e;
    static byte ESCAPED_FLAG = 0x5e;
    
    
	
	
	
	
	
	// CRC-16 (polynomial 0x1021, initial value 0) computed one nibble at a time
	public static int  check(byte[] pucData) {
	

		
			// Entry k is the CRC contribution of nibble k, and each data byte costs two lookups.
			// Example: check of {0x01} leaves 0 after the high nibble, then XORs in table[1],
			// giving 0x1021.
			int[] crcTable=    
				{   0x0000,   0x1021,   0x2042,   0x3063,    
				0x4084,   0x50a5,   0x60c6,   0x70e7,    
				0x8108,   0x9129,   0xa14a,   0xb16b,    
				0xc18c,   0xd1ad,   0xe1ce,   0xf1ef, 
				};
			int   wCRCin  =   0;   
			
			byte  ucTemp;
		int i = 0;
		
			int wCount=pucData.length;   
			while(wCount--   !=   0)   {   
				// high nibble
				ucTemp   =   (byte) ((wCRCin   >>   12)&0xff);   
				wCRCin   <<=   4; 
				wCRCin&=0xffff;
				
				// The byte is sign-extended, so the shift alone can go negative; the 0xf mask
				// restores a valid index.
				int temp_in = ((pucData[i])>>4);         
				temp_in=temp_in&0xf;  
				
				temp_in   ^=ucTemp;
				temp_in=temp_in&0xff;
				
				wCRCin  ^=crcTable[temp_in];
				wCRCin&=0xffff;
				
				// low nibble
				ucTemp   =   (byte) ((  (wCRCin&0XFFFF  )>> 12)&0xff);   
				wCRCin   <<=   4;
				wCRCin&=0xffff;
				int temp_3 = (pucData[i])&0xf;
				
			
				
				temp_3&=0xff;
				temp_3   ^=   ucTemp;   

				 
				 temp_3&=0xff;
				 
			wCRCin  ^=crcTable[temp_3];
			wCRCin=wCRCin&0xffff;
			i++;   
		
		
		}  
		wCRCin&=0xffff;
				return   wCRCin;
		}   
		



	
	

	

		
		/**
		 * Static parser state, so only one byte stream can be fed through PreCMD at a time.
		 */
		public static byte[] g_cReceBuf = new byte[1024];
		
		static int	cmd_status = 0;
		static int	i_cReceBuf = 0;
		static boolean	Is_0x7D = false;
	
		/**
		 * Set once six bytes are stored: the frame holds 6+len data bytes followed by two CRC
		 * bytes.
		 */
		static int len=0;
		
		
		public static void InitBuf()
		{
			cmd_status = 0;
			i_cReceBuf = 0;
			Is_0x7D = false;
			len=0;
			
		}
	
		// Feeds one received byte into the frame parser; returns true when a complete frame with a valid CRC has been received
		public static boolean PreCMD(byte recData)
		{
			
			boolean ret = false;
			switch(cmd_status)
			{
				// Waits for an opening flag; every pass through here discards any partial frame.
				case 0:
					
					if( recData == FRAME_FLAG)
					{
		
						cmd_status = 1;
					}
					
					Is_0x7D = false;			
					i_cReceBuf = 0;
					len=0;
					
					break;
					
					
					
				case 1:
					
					
					// Extra flags are skipped, so several opening flags in a row are accepted.
					if(recData == FRAME_FLAG)
						
					{
					
						cmd_status = 1;
					}
					else if(recData == ESCAPE_BYTE)
					{
						Is_0x7D = true;
					}
					
					else
					{
					
						if(Is_0x7D)
						{
							Is_0x7D = false;
							if(recData == ESCAPED_FLAG)
							{
								g_cReceBuf[i_cReceBuf++] = FRAME_FLAG;
							}
							else if(recData == ESCAPED_ESCAPE)
							{
								g_cReceBuf[i_cReceBuf++] = ESCAPE_BYTE;
							}
							else
							{
								// An escape followed by anything but 0x5e or 0x5d drops the frame.
								cmd_status = 0;
							}
						}
						else
						{
							g_cReceBuf[i_cReceBuf++] = recData;
						}
						
						if(i_cReceBuf==6)
						{
							len=g_cReceBuf[4]&0xff;
							len=len<<8;
							len+=g_cReceBuf[5]&0xff;
							
							// len can reach 65535; any value above 1016 would overrun the
							// 1024-byte buffer, so the frame is dropped.
							if(8+len>g_cReceBuf.length)
							{
								cmd_status = 0;
							}
						}
						
						if(i_cReceBuf==8+len)
						{
						
							cmd_status = 2;
						}
						
						

						
					}
						
										
					
					break;
					
				// Two flags must follow the last data byte, matching the two trailing flags pack
				// writes.
				case 2:
				if( recData == FRAME_FLAG)
				{
					cmd_status = 3;
					
					
				}
				else
				{
					cmd_status = 0;
				}
				break;
				case 3:
					if(recData == FRAME_FLAG)
					{
							byte[] _data=new byte[6+len];
									
							for(int i=0;i<_data.length;i++)
							{
								_data[i]=g_cReceBuf[i];
								
								
								
								
							}
							
							
							// The CRC covers the first 6+len bytes and is stored high byte first.
							int crc4=check(_data);
							byte crc4_H;
							byte crc4_L;
							crc4_H=(byte)((crc4&0xff00)>>8);
							crc4_L=(byte)(crc4&0xff);
							
							
							if(g_cReceBuf[6+len]==crc4_H&&g_cReceBuf[7+len]==crc4_L)
							{
							
								
								
								ret=true;
						
							}
						
						
					
					}
					cmd_status = 0;
					break;
				default:	
					cmd_status = 0;
					break;
			}
					
	
			return ret;
		}
		
		
		// Escapes 0x7e/0x7d bytes and frames the data with 0x7e markers
		public static byte[] pack(byte[] _data)
		{
			byte[] ret;
			int Flag=0;
			int Escape=0;
			for(int i=0;i<_data.length;i++)	
			{
				
				
				// Counting first sizes the output exactly: one extra byte per special byte, one
				// leading flag and two trailing flags. Example: {0x7e} becomes 7e 7d 5e 7e 7e.
				if(_data[i]==FRAME_FLAG){Flag+=1;}
				if(_data[i]==ESCAPE_BYTE){Escape+=1;}	
			}
			
			ret = new byte[_data.length+Flag+Escape+3];
			
			ret[0]=FRAME_FLAG;
			ret[ret .length-2]=FRAME_FLAG;
			ret[ret .length-1]=FRAME_FLAG;
			int j=1;
			
			
			
			
			
			for(int i=0;i<_data.length;i++)
			{
				if(_data[i]==FRAME_FLAG||_data[i]==ESCAPE_BYTE)
				
				{
					
					if(_data[i]==FRAME_FLAG)
					{
						
						
						ret[j]=ESCAPE_BYTE;
						j=j+1;
										
						ret[j]=ESCAPED_FLAG;
						j=j+1;
					}
					
					if(_data[i]==ESCAPE_BYTE)
					{
					
						ret[j]=ESCAPE_BYTE;
						j=j+1;
		
						ret[j]=ESCAPED_ESCAPE;
						j=j+1;
					}
									
					
				}
			
			
				else
				{
					ret[j]=_data[i];
					j=j+1;
				}   
			}
			
			return ret;
			
		}

		
		
		
		
		
		
		
	public static byte[] PackCMD(byte desAddr,byte souAddr,byte desproID,byte souproID,int len,int Signal,byte[] para)
	{
		
		
		// Header layout: destination, source, two ID bytes, 16-bit len, 16-bit Signal, then
		// payload.
		int cmd_len=8+para.length;
		
		byte[] cmd=new byte[cmd_len];
		
		
		cmd[0]=desAddr;
		cmd[1]=souAddr;
		cmd[2]=desproID;
		cmd[3]=souproID;
		// For PreCMD to accept the frame, len must equal para.length + 2, because the parser
		// counts the Signal bytes inside len.
		cmd[4]=(byte)((len>>8)&0xff);		
		cmd[5]=(byte)(len&0xff);
		
		
		
		cmd[6]=(byte)((Signal>>8)&0xff);
		cmd[7]=(byte)(Signal&0xff);
		
		
		for(int i=0;i<para.length;i++)
		{
			cmd[8+i]=para[i];
			
			
			
		}
		
		
		
		int crc4=check(cmd);
		
		
		byte[] cmd_crc4=new byte[cmd.length+2];
		
		for(int i=0;i<cmd.length;i++)
		{
			cmd_crc4[i]=cmd[i];
		
		}
				
		
		// The CRC is appended high byte first, the order PreCMD compares.
		cmd_crc4[cmd_crc4.length-1]=(byte)(crc4&0xff);
		cmd_crc4[cmd_crc4.length-2]=(byte)((crc4>>8)&0xff);
		
		
		
		
		
		return pack(cmd_crc4);
		
		
		
		
		
		
		
	}



		
	}
