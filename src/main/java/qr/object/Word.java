/*
 * Word is a word floating in a 3D scene that is tied to a sampled sound. The first constructor
 * takes a received string, places the word, and builds a sampler, pan chain. The second
 * constructor only shows a single typed key. draw() moves the word through its states each frame.
 * beat(), driven by the sequencer, pans the sound and sets its volume from the word's position,
 * and on marked steps plays a note that adds a wake. After the word's life of notes it fades out,
 * destroys its sound units and removes itself from Qr.
 */
package qr.object;

import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.PanUnit;
import com.softsynth.jsyn.SynthOutput;

import java.io.File;
import java.util.ArrayList;

import jsyn.unit.circuit.Sampler;

import processing.core.PApplet;

import qr.Qr;
import qr.synth.Mixer;
import qr.synth.Quantized;
import qr.synth.Sequencer;
import qr.synth.SequencerTask;

/**
 * The state field selects the mode. 0 spins the word in place while it fades in. 1 orbits it
 * around the screen centre. 2 orbits it while fading to nothing. 3 draws a typed key.
 */
public class Word implements Quantized {
    Qr qr;
    protected int color;
    /**
     * Each row is an RGB colour picked by color, so color must be 0 to 7.
     */
    protected int[][] colors =    {
        {255, 0, 0}, {255, 128, 0}, {128, 128, 0},
        {0, 255, 0}, {0, 128, 0},   {0, 0, 255}, {0, 0, 128}, {128, 0, 128}
    };
    private char key;
    private float ix;
    private float iy;
    protected float rx;
    protected float ry;
    protected float rz;
    private float speed, rad, trad, drad;
    private int noteCount;
    private int counter;
    private int deathCounter;
    private int numParts;
    private String word;
    protected float alphath;
    protected float alphain = 1;
    protected boolean deletebl = false;

    protected File samplePath;

    private float default_amp = 0.80f;
    protected Sampler sampler;//PlayerSynth
    protected PanUnit panUnit;//Panor
    protected LinearLag pan;//PanLag
    protected ArrayList wakes;
    private boolean stoprot = false;

    protected transient SynthOutput lineOut;

    protected int seqLength = 32;
    protected int seqPos = 0;
    // for deleting from mixer
    private int useMixerPort;

    /**
     * Only seq[8] is set by synth(), so a note fires once every 32 beats.
     */
    protected boolean[] seq = new boolean[seqLength];

    private int state,pm;

    /**
     * Create a word from a received String.
     */
    public Word(Qr q,String swf, String word, int mobnum, int sendmob) {
        this.qr=q;
        for(int i=0;i<seqLength;i++)
        {
            seq[i] = false;
        }

        // The sample file is named after swf.
        samplePath = new File("wav/" + swf + ".wav");
        wakes = new ArrayList();

        identifyWord(swf, word);
        initpos(swf,  mobnum, sendmob);

        synth();
        state=0;
    }

    /**
     * Create a word from user typing.
     */
    public Word(Qr q,float x,float y) {
        this.qr=q;
        ix=x;
        iy=y;
        state=3;
    }
    /**
     * swf is read as digits at index 0 and 2. For example swf "3x5" with sendmob 1 and mobnum 2
     * gives swfn 3 and swfm 5. Then ix = ((9*10+2)*0.008-0.4)*width = 0.336*width and iy =
     * ((3*10+5)*0.008-0.4)*height = -0.12*height. pm = 7%2 = 1 and speed = 0.01.
     */
    protected void initpos(String swf, int mobnum, int sendmob)
    {//set initial position according to word and rotation direction(pm)
        int swfn= swf.charAt(0) - '0';
        int swfm= swf.charAt(2) - '0';
        // The offset always falls between -0.4 and about 0.4 of the screen size, measured from the
        // centre.
        ix = ((((swfn + swfm + sendmob) % 10) * 10 + sendmob * 2) * 0.008f - 0.4f) * qr.width;
        iy = ((((mobnum + (swfm * 2) + sendmob) % 10) * 10 + swfm) * 0.008f - 0.4f) * qr.height;

        pm = (swfm + mobnum) % 2;
        rad = 0; trad=0;drad=0;
        counter=0;
        rx= ix+qr.width*0.5f;
        ry= iy+qr.height*0.5f;
        // The orbit step per frame is 0.01 to 0.014375 radians.
        speed = ((swfn + swfm) % 8) * 0.000625f + 0.01f;

    }

    /**
     * Figure out the basic data associated with a string
     */
    private void identifyWord(String swf, String word) {
        this.word = word;
        color =  swf.charAt(2)- '0';
    }

    /**
     * Both constructors must run before this. Qr's transform is pushed and popped around each
     * state, so one word's rotations never affect another.
     */
    public void draw() {
        int fontSize = qr.getMiddleFontSize();
        switch(state)
        {
        case 0:
                //when this words appear

                float xx= ix+qr.width*0.5f;
                float yy= iy+qr.height*0.5f;
                // counter caps at 180 and serves as the fill alpha, so the word fades in over 180
                // frames.
                counter++;
                if(counter>180)counter=180;
                qr.pushMatrix();
                qr.translate(xx,yy);
                qr.noStroke();
                qr.fill(colors[color][0],  colors[color][1], colors[color][2],  counter);

                qr.translate(fontSize * 0.25f, 0);
                // The self-spin step in degrees falls from 19 to 10 as counter rises, so the spin
                // slows while the word fades in. pm picks its direction.
                if(pm==1)qr.rotateY(PApplet.radians(drad+=19-counter*0.05f));
                else qr.rotateY(PApplet.radians(drad-=19-counter*0.05f));
                qr.translate(-fontSize * 0.25f, 0);

                // draw the word
                qr.textFont(qr.getMiddleFont(), fontSize);
                qr.text(word, -qr.textWidth(word) * 0.3f, 0);

                qr.popMatrix();

                if(drad>360||drad<-360){
                    drad=0;
                }
                break;
        case 1:
                qr.pushMatrix();

                // The word is rotated about the screen centre by rad and then offset by ix, iy, so
                // it orbits on a vertical axis. radToPos reproduces this position.
                qr.translate(qr.width*0.5f,qr.height*0.5f);

                if(pm==1)qr.rotateY(rad+=speed);
                else qr.rotateY(rad-=speed);
                qr.translate(ix,iy);
                qr.noStroke();
                qr.fill(colors[color][0],  colors[color][1], colors[color][2], 180);
                // Once drad passes ±360 in this state, stoprot stays true and the word stops
                // spinning on its own axis for good.
                if(stoprot==false){
                    qr.translate(fontSize * 0.25f, 0);
                    if(pm==1)qr.rotateY(PApplet.radians(drad+=19-counter*0.05f));
                    else qr.rotateY(PApplet.radians(drad-=19-counter*0.05f));
                    qr.translate(-fontSize * 0.25f, 0);
                }

                // draw the word
                qr.textFont(qr.getMiddleFont(), fontSize);
                qr.text(word, -qr.textWidth(word) * 0.3f, 0);

                qr.popMatrix();

                if(rad>Math.PI*2.0||rad<-Math.PI*2){
                    rad=0;
                }

                if(drad>360||drad<-360){
                    stoprot=true;
                }

                // draw waves
                for (int i = 0; i < wakes.size(); i++) {
                    // Wakes that report false are finished. Stepping i back keeps the next wake
                    // from being skipped.
                    Wake w = (Wake) wakes.get(i);
                    if (!w.draw(qr)) {
                        // remove the finished wake from the arraylist; the next one moves to i
                        wakes.remove(i--);
                    }
                }
                break;
            case 2:
                qr.pushMatrix();

                qr.translate(qr.width*0.5f,qr.height*0.5f);

                if(pm==1)qr.rotateY(rad+=speed);
                else qr.rotateY(rad-=speed);
                qr.translate(ix,iy);
                qr.noStroke();
                // The alpha falls by one each frame, from 180 toward 0.
                qr.fill(colors[color][0],  colors[color][1], colors[color][2], 180-deathCounter);
                if(stoprot==false){
                    qr.translate(fontSize * 0.25f, 0);
                    if(pm==1)qr.rotateY(PApplet.radians(drad+=19-counter*0.05f));
                    else qr.rotateY(PApplet.radians(drad-=19-counter*0.05f));
                    qr.translate(-fontSize * 0.25f, 0);
                }

                // draw the word
                qr.textFont(qr.getMiddleFont(), fontSize);
                qr.text(word, -qr.textWidth(word) * 0.3f, 0);

                qr.popMatrix();

                if(rad>Math.PI*2.0||rad<-Math.PI*2){
                    rad=0;
                }

                if(drad>360||drad<-360){
                    stoprot=true;
                }

                // draw waves
                for (int i = 0; i < wakes.size(); i++) {
                    Wake w = (Wake) wakes.get(i);
                    if (!w.draw(qr)) {
                        // remove the finished wake from the arraylist; the next one moves to i
                        wakes.remove(i--);
                    }
                }
                // Volume drops 1/180 per frame from default_amp, and stays at 0 once there.
                sampler.setAmp(Math.max(0.0f, default_amp-deathCounter/180.0f));

                // The word is destroyed and removed when deathCounter reaches 180. The volume has
                // already hit 0 at about 144 frames.
                deathCounter++;
                if(180-deathCounter==0){
                    this.destroy();
                    Qr.deleteWord(this);
                }

                break;
            case 3:
                qr.pushMatrix();
                // A typed key is drawn white at its raw screen position, not around the centre.
                qr.translate(ix,iy);
                qr.noStroke();
                qr.fill(255,255,255,180);
                // draw the word
                qr.textFont(qr.getMiddleFont(), fontSize);
                qr.translate(0, -fontSize * 0.25f);
                // The key flips around the X axis by trad degrees. The pivot sits a quarter font
                // size above the baseline.
                qr.rotateX(PApplet.radians(-trad));
                qr.translate(0, fontSize * 0.25f);
                qr.text(key, -fontSize * 0.5f, 0);
                qr.popMatrix();
                break;
        }
        // rx, ry and rz are refreshed after every frame, whatever the state, for beat() and new
        // wakes.
        radToPos(rad);
    }

    //rotation angle of the typed key
    public void setTrad(int trad) {
        this.trad=trad;
    }

    public void setKey(int key){
        this.key=(char)key;

    }

    private void radToPos(float rad) {

        // ix acts as the orbit radius. At rad 0, rx = ix+width/2 and rz = 0, which matches where
        // state 0 draws the word.
        rx = (float) (ix * Math.cos(rad));
        rz = -(float) (ix * Math.sin(rad));
        rx += qr.width * 0.5f;
        ry = iy + qr.height * 0.5f;

    }

    protected float getrx() {
        return rx;
    }

    protected float getry() {
        return ry;
    }

    protected float getrz() {
        return rz;
    }

    /**
     * A wake is a spinning box with growing square frames. It is drawn where the word stood when
     * the note played.
     */
    class Wake {
        // wave class
        int life;
        float wx, wy, wz, ws;
        private int counter = 0;

        Wake() {
            this(40, 20);
        }

        Wake(int life, int size) {
            this.life = life;
            ws = size;
            initPos();
        }

        /**
         * Returns false once counter exceeds life. A Wake(60, 30) is therefore drawn 61 times
         * before it is removed.
         */
        boolean draw(Qr qr) {
            float alpha = alphain - 2 * alphath;
            if (alphain - alphath < 0.0f) {
                alpha = 0.0f;
            }

            counter++;
            qr.pushMatrix();
            // The wake is offset half a font size right and up from the stored word position.
            qr.translate(wx + qr.getMiddleFontSize() * 0.5f, wy - qr.getMiddleFontSize() * 0.5f, wz);
            qr.rectMode(PApplet.CENTER);
            qr.rotateZ(counter);

            // box
            qr.fill(colors[color][0], colors[color][1], colors[color][2], alpha * 100 - (counter + 10) * 2);
            qr.box(qr.getMiddleFontSize() * 0.5f);

            //frame1
            qr.stroke(colors[color][0], colors[color][1], colors[color][2], 240 * alpha - (counter + 10) * 2);
            qr.noFill();
            qr.rect(0, 0, ws + counter * 4, ws + counter * 4);

            //frame2
            if (counter > 5) {
                // The second frame starts after 5 frames. It counter-rotates and trails the first
                // by 40 pixels in size.
                qr.rotateZ(-counter * 2);
                qr.stroke(colors[color][0], colors[color][1], colors[color][2], 240 * alpha - counter * 2);
                qr.rect(0, 0, ws + (counter - 10) * 4, ws + (counter - 10) * 4);
            }
            qr.popMatrix();
            if (counter > life) {
                return false;
            }
            return true;
        }

        /**
         * Births the wake in the current location of the word. This location is stored in rx,ry, and rz.
         */
        void initPos() {
            // The word's position is copied when the wake is created, so the wake stays put while
            // the word keeps orbiting.
            wx = rx;
            wy = ry;
            wz = rz;
        }

    }

    /**
     * The chain is sampler, then PanUnit, then lineOut. The pan lag smooths the pan changes that
     * beat() sets each beat.
     */
    protected void synth() {

        sampler = new Sampler(samplePath);
        sampler.setAmp(default_amp);

        panUnit = new PanUnit();
        panUnit.start();

        pan = new LinearLag();
        // The glide time is tied to the tempo as 10/bpm, and the pan starts at 0.5.
        pan.time.set(10.0 / SequencerTask.bpm);
        pan.input.set(0.5);
        pan.start();

        sampler.output.connect(panUnit.input);
        pan.output.connect(panUnit.pan);

        lineOut = panUnit.output;
        // numParts is kept so that destroy() can free the same mixer channels.
        numParts = lineOut.getNumParts();

        // modify built in sequence pattern
        seq[8] = true;
    }

    /* The unit is used as a trigger source: a rhythm is programmed by modifying the built in sequence pattern,
    * and then, in each beat, the proper action is taken.
    */
    public final void beat(int now, int duration, int beatIndex) {
        // rx from 0 to width maps to pan -1 to 1. The screen centre gives 0.
        pan.input.set(((2 * rx) / qr.width) - 1);
        // Depth changes volume around 0.8. rz=0 gives 0.8. A fading word keeps its fade.
        if (state != 2) sampler.setAmp((rz / qr.width) * 0.2 + 0.8f);

        // seqPos advances on every beat, so the pattern repeats each 32 beats. The first note
        // moves a fading-in word into orbit with rad reset to 0.
        if (seq[seqPos++%seqLength]==true) {//only when sequence value is 1,"note" happens.
            if (state == 0) {
                state = 1;
                rad = 0;
            }
            note(now,duration);
        }
    }

    protected void note(int now,int duration) {
        // what will happen in each beat
        noteCount++;
        // With a life of 3, the third note starts the fade. That note still plays.
        if (noteCount > (qr.getLIFE_NUM() - 1)) {//start fading out once the word's life is used up
            state=2;
        }

        sampler.play();
        // At most two wakes exist at a time. Extra notes add none.
        if (wakes.size() < 2) {
            wakes.add(new Wake(60, 30));
        }
    }

    public final int getUseMixerPort() {
        return useMixerPort;
    }

    public void setLocation(float ix, float iy) {
        this.ix=ix;
        this.iy=iy;
    }

    /** Call this if you want this word to die.
     */
    public final void destroy() {
        // disconnect the sound
        System.out.println("useMixerPort: " + useMixerPort);
        System.out.println("lineOut: " + lineOut);
        // The sound is freed from the mixer port and the sequencer, so no further beat() calls
        // arrive. lineOut is null afterwards.
        Mixer.disconnectOutputFromMixer(useMixerPort, numParts);
        Sequencer.remove(this);
        lineOut.disconnect();
        lineOut = null;
    }

    /**
     * Records the mixer port used by this word, so that destroy() can disconnect it.
     */
    public final void setUseMixerPort(int usePort) {
        this.useMixerPort = usePort;
    }

    public SynthOutput getLineout() {
        return lineOut;
    }

}
