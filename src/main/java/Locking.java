/**
 * Holds one shared boolean behind synchronized getter and setter, reached through a lazily created
 * single instance built under a class lock with double checking.
 */
public class Locking {
	static Locking uniqueInstance;
	private boolean state=false;
	
	private Locking(){
	}
	synchronized void setState(boolean b){
		state=b;
	}
	synchronized boolean getState(){
		return state;
	}
	public static Locking getInstance() {
        if(uniqueInstance == null){
            synchronized(Locking.class){
            	if(uniqueInstance == null) {
                    uniqueInstance = new Locking();                
            	}
            }
        }       
        return uniqueInstance;
    }


}
