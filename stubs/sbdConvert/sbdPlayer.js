// Stand-in for the SBConvert player script: the storyboard file it plays. The editor puts the
// storyboard's name in place of readme.sbd when it copies this file.
var sbdFile = "readme.sbd";
